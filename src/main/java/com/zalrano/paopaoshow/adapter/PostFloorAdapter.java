/*
 * Shows the replies under one post floor as rows of clickable text, skipping element 0 of the
 * list, so row p is list index p + 1. Each row is built by getClickText: the nickname part opens
 * that user's page and the rest opens IssueBaoba to reply. setAuthor must be called before rows
 * are bound, because getView compares the author's id with the signed-in user's id to decide
 * whether delete buttons show. Delete taps go to the hosting PostFloor activity, so the context
 * must be a PostFloor.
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
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.beans.PostThreadResponse;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class PostFloorAdapter extends BaseAdapter implements View.OnClickListener {

	public static final String TAG = "PostFloorAdapter";
	private Context context;
	private List<PostThreadResponse.PostThreadItem> list;
	private LayoutInflater inflater;
	/**
	 * Signed-in user's id, read once in the constructor, so a later change of user is not seen by
	 * this adapter.
	 */
	private int myUserID;

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	/**
	 * Post author used to show delete buttons and the louzhu_2 suffix; getClickText replaces a
	 * null value with an empty User.
	 */
	private User author;

	public PostFloorAdapter(Context context,
			List<PostThreadResponse.PostThreadItem> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		myUserID = MApplication.getInstance().getMyUserID();
	}

	@Override
	public int getCount() {
		// Element 0 is not shown, so a list of 4 gives 3 rows and an empty list gives 0 rather
		// than -1.
		return list.size() > 0 ? list.size() - 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Same offset as getCount: position 0 returns list element 1.
		return list.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PostThreadResponse.PostThreadItem postThreadItem = list
				.get(position + 1);
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.post_floor_item, null);
			viewHold.comment1 = (TextView) convertView
					.findViewById(R.id.comment1);
			viewHold.delete_1 = (TextView) convertView
					.findViewById(R.id.delete_1);

			viewHold.item_id = (LinearLayout) convertView
					.findViewById(R.id.item_id);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// All rows show or hide delete together, because the check uses the post author rather
		// than each reply's own user.
		if (author.getId() == myUserID) {
			viewHold.delete_1.setVisibility(View.VISIBLE);
		} else {
			viewHold.delete_1.setVisibility(View.GONE);
		}
		viewHold.comment1.setText(getClickText(postThreadItem.getUser()
				.getNickname(), postThreadItem.getTitle(), postThreadItem));
		// Without a movement method, the TextView does not pass taps on to the clickable spans
		// that getClickText puts in the text.
		viewHold.comment1.setMovementMethod(LinkMovementMethod.getInstance());

		// The reply item goes in the tag so the shared onClick can find it; it is reset on every
		// bind because recycled views carry the previous row's tag.
		viewHold.delete_1.setTag(postThreadItem);
		viewHold.delete_1.setOnClickListener(this);

		viewHold.item_id.setTag(postThreadItem);
		viewHold.item_id.setOnClickListener(this);
		// 最后一条加底部边距
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHold.item_id
				.getLayoutParams();
		// With a list of 4, rows 0 to 2 map to indices 1 to 3, so position 2 (size − 2) is the
		// last row and gets the extra bottom margin. Every other row is set back to 0 so a
		// recycled view does not keep it.
		if (position == list.size() - 2) {
			layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(
					R.dimen.baoba_bottom);
		} else {
			layoutParams.bottomMargin = 0;
		}
		viewHold.item_id.setLayoutParams(layoutParams);
		return convertView;
	}

	/**
	 * Builds "nickname + rest" for one reply. When the reply's user is the post author, louzhu_2
	 * is appended to the nickname and the extra spacing is dropped. Example for a non-author
	 * replying to B: "A" + spacing + reply + "B" + colon + content. With no replyTo: "A" + colon +
	 * " " + content.
	 */
	private SpannableString getClickText(String userNickName, String replyContent,
			PostThreadItem postThreadItem) {
		User replyTo = postThreadItem.getReplyTo();
		String mytext;
		if (author == null) {
			author = new User();
		}
		if (postThreadItem.getUser().getId() == author.getId()) {
			userNickName += MApplication.getInstance().getString(R.string.louzhu_2);
		}
		if (replyTo != null) {
			mytext = ((postThreadItem.getUser().getId() == author.getId()) ? ""
					: MApplication.getInstance().getString(R.string.spacing))
					+ MApplication.getInstance().getString(R.string.reply)
					+ replyTo.getNickname()
					+ MApplication.getInstance().getString(R.string.colon)
					+ replyContent;
		} else {
			mytext = MApplication.getInstance().getString(R.string.colon)
					+ ((postThreadItem.getUser().getId() == author.getId()) ? ""
							: " ") + replyContent;
			Log.i("mytext", mytext);
		}

		// Span ranges are measured after the suffix is added, so the suffix counts as part of the
		// name: [0, name length) is the user link and colour, and [name length, end) is the reply
		// link and colour.
		SpannableString spanableInfo = new SpannableString(userNickName + mytext);
		int start = 0;
		int end = userNickName.length();
		// 判断点击的是谁的名字, 并跳到相应的主页
		spanableInfo.setSpan(new ClickTextSpan(new UserClickListener(
				postThreadItem)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 点击对话框, 进入评论或回复的页面
		spanableInfo.setSpan(new ClickTextSpan(new ContentClickListener(
				postThreadItem)), userNickName.length(), spanableInfo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置昵称的颜色
		spanableInfo.setSpan(new ForegroundColorSpan(0xff3f63a1), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xff585858),
				userNickName.length(), spanableInfo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}

	/**
	 * Opens the profile of the reply's user, not of the replyTo user.
	 */
	class UserClickListener implements View.OnClickListener {
		PostThreadItem postThreadItem;

		public UserClickListener(PostThreadItem postThreadItem) {
			this.postThreadItem = postThreadItem;
		}

		@Override
		public void onClick(View v) {
			UIUtil.startToOtherMainPage(context, postThreadItem.getUser(),
					null, null);
		}
	}

	/**
	 * 点击对话框, 进入评论或回复页面
	 *
	 */
	class ContentClickListener implements View.OnClickListener {
		PostThreadItem postThreadItem;

		public ContentClickListener(PostThreadItem postThreadItem) {
			this.postThreadItem = postThreadItem;
		}

		@Override
		public void onClick(View v) {
			toReply(postThreadItem, IssueBaoba.REAPLY_BAOBA_FLAG);
		}
	}

	/**
	 * Child views cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	class ViewHold {
		TextView comment1;
		TextView delete_1;

		LinearLayout item_id;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_id: {
			PostThreadItem postThreadItem = (PostThreadItem) v.getTag();
			toReply(postThreadItem, IssueBaoba.REAPLY_BAOBA_FLAG);
			break;

		}
		// Passes the tapped view, whose tag holds the reply item, on to PostFloor.onClick. A host
		// that is not a PostFloor would throw ClassCastException here.
		case R.id.delete_1:
			((PostFloor) context).onClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts IssueBaoba with the mode under "issue_flag" and the reply under "postThreadItem";
	 * both keys must match what IssueBaoba reads.
	 */
	private void toReply(PostThreadItem postThreadItem, int flag) {
		Intent intent = new Intent(context, IssueBaoba.class);
		intent.putExtra("issue_flag", flag);
		intent.putExtra("postThreadItem", postThreadItem);
		UIUtil.startActivityForAnim(context, intent);
	}

}
