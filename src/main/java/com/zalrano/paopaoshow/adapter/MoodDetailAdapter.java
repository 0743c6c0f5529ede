/*
 * Shows the replies to one mood post as a list of styled comment lines, skipping the first entry
 * of the event list, which is never rendered. getView binds each row from list index position + 1
 * and builds its text with getClickText. It then routes clicks: the nickname span opens the
 * commenter's page, the rest of the line and the row itself open the reply screen through toReply,
 * and the delete button is handed to the hosting DynamicDetails activity. Delete buttons show only
 * when the post author given to setAuthor is the signed-in user, whose id is read once in the
 * constructor.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.IssueMood;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class MoodDetailAdapter extends BaseAdapter implements View.OnClickListener {

	public static final String TAG = "PostFloorAdapter";

	private Context context;
	private LayoutInflater inflater;
	private List<TalkEvent> list;
	private User author;
	/**
	 * Signed-in user's id, cached once at construction.
	 */
	private int myUserID;

	public User getAuthor() {
		return author;
	}
	@Override
	public int getCount() {
		if(list == null || list.size() <= 0){
			return 0;
		}
		// One row fewer than entries because index 0 is never shown: 4 events give 3 rows, and a
		// null or empty list gives 0.
		return list.size() - 1;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public MoodDetailAdapter(Context context, List<TalkEvent> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		myUserID = MApplication.getInstance().getMyUserID();
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one to match getCount, so row 0 returns list entry 1.
		return list.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TalkEvent talkEvent = list.get(position + 1);
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.post_floor_item, null);
			viewHold.comment1 = (TextView) convertView.findViewById(R.id.comment1);
			viewHold.delete_1 = (TextView) convertView.findViewById(R.id.delete_1);
			viewHold.item_id = (LinearLayout) convertView.findViewById(R.id.item_id);

			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
			// Shows delete buttons on every row only when the post author is the signed-in user;
			// this reads author, so setAuthor must run before rows are bound.
			if (author.getId() == myUserID) {
				viewHold.delete_1.setVisibility(View.VISIBLE);
			} else {
				viewHold.delete_1.setVisibility(View.GONE);
			}

		viewHold.comment1.setText(getClickText(talkEvent.getUser().getNickname(), talkEvent.getTitle(), talkEvent));
		viewHold.comment1.setMovementMethod(LinkMovementMethod.getInstance());
		// The event is stored as the tag so the shared onClick and DynamicDetails can tell which
		// row was tapped.
		viewHold.delete_1.setTag(talkEvent);
		viewHold.delete_1.setOnClickListener(this);
		viewHold.item_id.setTag(talkEvent);
		viewHold.item_id.setOnClickListener(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHold.item_id
				.getLayoutParams();
		// Gives only the last row the bottom margin: with 4 events the rows are 0 to 2, and
		// position 2 equals 4 - 2. Other rows are reset to 0 because a recycled view keeps the
		// margin from its earlier bind.
		if (position == (list.size() - 2)) {
			params.bottomMargin = context.getResources().getDimensionPixelSize(
					R.dimen.baoba_bottom);
		} else {
			params.bottomMargin = 0;
		}
		viewHold.item_id.setLayoutParams(params);
		return convertView;
		
	}

	/**
	 * Builds the nickname followed by the reply text. The nickname span opens the commenter's
	 * page, the rest opens a reply to this event, and each part gets its own color. A missing
	 * author is replaced by an empty User so the id comparisons below still run.
	 */
	private SpannableString getClickText(String userNickName, String replyContent,
			TalkEvent talkEvent) {
		User toUser = talkEvent.getReplyTo();
		if (this.author == null) {
			author = new User();
		} 
		
		// When the commenter is the post author, the spacing string follows the nickname;
		// otherwise a spacing string or a space opens the content part instead.
		if (talkEvent.getUser().getId() == this.author.getId()) {
			userNickName = userNickName + MApplication.getInstance().getString(R.string.spacing);
		}
		// With a reply target, the text is the spacing string (non-author only), the reply string,
		// the target's nickname, a colon and the content. Without one, it is a colon, a space
		// (non-author only) and the content.
		String content= toUser != null ? ((talkEvent.getUser().getId()!=author.getId()?MApplication.getInstance().getString(R.string.spacing):"")+MApplication.getInstance().getString(R.string.reply)
				+ toUser.getNickname() + MApplication.getInstance().getString(R.string.colon) + replyContent): ( MApplication.getInstance().getString(
				R.string.colon) + (talkEvent.getUser().getId()!=author.getId()? " ":"")+ replyContent);
		SpannableString spanableInfo = new SpannableString(userNickName + content);
		int start = 0;
		int end = userNickName.length();
		spanableInfo.setSpan(
				new ClickTextSpan(new UserClickListener(talkEvent)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts where the nickname ends, so spacing appended to the nickname
		// stays inside the first span.
		spanableInfo.setSpan(new ClickTextSpan(new ContentClickListener(
				talkEvent)), userNickName.length(), spanableInfo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(0xFF3F63A1), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xFF585858),
				userNickName.length(), spanableInfo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}
	class ContentClickListener implements View.OnClickListener {
		TalkEvent talkEvent;
		public ContentClickListener(TalkEvent talkEvent) {
			this.talkEvent = talkEvent;
		}
		@Override
		public void onClick(View v) {
			toReply(talkEvent,IssueMood.COMMENT_DYNAMIC_TO_USER_FLAG);
		}
	}
	class UserClickListener implements View.OnClickListener {
		TalkEvent talkEvent;
		public UserClickListener(TalkEvent talkEvent) {
			this.talkEvent = talkEvent;
		}
		@Override
		public void onClick(View v) {
			UIUtil.startToOtherMainPage(context, talkEvent.getUser(), null, null);
		}
	}

	class ViewHold {
		TextView comment1;
		TextView delete_1;
		LinearLayout item_id;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The cast requires this adapter to be created with a DynamicDetails activity as its
		// context.
		case R.id.delete_1:
			((DynamicDetails) context).onClick(v);
			break;
		case R.id.item_id:
			TalkEvent talkEvent1 = (TalkEvent)v.getTag();
			// A tapped row opens the reply screen with flag 2, while the content span passes
			// IssueMood.COMMENT_DYNAMIC_TO_USER_FLAG.
			toReply(talkEvent1,2);
			break;

		}
	}
	/**
	 * Opens IssueMood with the flag, the event id as a string and the commenter's nickname as the
	 * reply target.
	 */
	private void toReply(TalkEvent talkEvent , int flag){
		Intent intent = new Intent(context, IssueMood.class);
		intent.putExtra("issue_flag", flag);
		intent.putExtra("talk_id", "" + talkEvent.getId());
		intent.putExtra("reply_to", talkEvent.getUser().getNickname());
		UIUtil.startActivityForAnim(context,intent);
	}
}
