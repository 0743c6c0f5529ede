/*
 * Binds a thread's posts into list rows: the first entry is the opening post, and each later entry
 * is a floor that can show up to five nested replies inline. getView records the opening poster's
 * id from row 0 in authorId. Later rows and getClickText compare against that id to tag the
 * author's posts and to show delete controls only when the signed-in user is that author. Every
 * tap goes through the one onClick, keyed by view id: profile taps open the user's page, reply
 * taps open the compose screen, and the count link opens the floor screen. Image and delete taps
 * go back to the hosting PostDetails activity.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostsItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

/**
 * The adapter is also the click listener for every view it binds, so onClick tells the views apart
 * only by their resource id and reads its data from the view's tags.
 */
public class PostDetailAdapter extends BaseAdapter implements OnClickListener {
	private static final String TAG = "PostDetailAdapter";
	private Context context;
	private List<PostThreadItem> list;
	/**
	 * Set only while row 0 is bound and read by every later row and by getClickText. Until row 0
	 * has been bound it holds the int default 0.
	 */
	private int authorId;

	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so changes the caller makes appear after the list view asks
	 * for the count and rows again.
	 */
	public PostDetailAdapter(Context context, List<PostThreadItem> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The count includes the opening post at index 0, so a thread with no replies still has one
	 * row.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row gets the same pass: reset the reply slots, bind the nested replies, apply author
	 * rules, then fill the header, title and image. Every visibility is set again on each call
	 * because a recycled convertView keeps whatever state the previous row left.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		PostThreadItem item = list.get(position);
		// The holder caches every child view once per inflated row, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			hold = new ViewHold();

			convertView = inflater
					.inflate(R.layout.post_details_list_item, null);
			hold.author_tag = (Button) convertView.findViewById(R.id.author_tag);// 作者标签
			hold.avatar = (ImageView) convertView.findViewById(R.id.avatar);// 头像
			hold.comment1 = (TextView) convertView.findViewById(R.id.comment1);
			hold.comment2 = (TextView) convertView.findViewById(R.id.comment2);
			hold.comment3 = (TextView) convertView.findViewById(R.id.comment3);
			hold.comment4 = (TextView) convertView.findViewById(R.id.comment4);
			hold.comment5 = (TextView) convertView.findViewById(R.id.comment5);
			hold.comment_num = (TextView) convertView
					.findViewById(R.id.comment_num);
			hold.cut_line = (TextView) convertView.findViewById(R.id.cut_line);
			hold.floor_num = (TextView) convertView
					.findViewById(R.id.floor_num);
			hold.lv = (ImageView) convertView.findViewById(R.id.lv);
			hold.charm = (ImageView) convertView.findViewById(R.id.charm);
			hold.image_show = (ImageView) convertView
					.findViewById(R.id.image_show);
			hold.lin_comment1 = (LinearLayout) convertView
					.findViewById(R.id.lin_comment1);
			hold.lin_comment2 = (LinearLayout) convertView
					.findViewById(R.id.lin_comment2);
			hold.lin_comment3 = (LinearLayout) convertView
					.findViewById(R.id.lin_comment3);
			hold.lin_comment4 = (LinearLayout) convertView
					.findViewById(R.id.lin_comment4);
			hold.lin_comment5 = (LinearLayout) convertView
					.findViewById(R.id.lin_comment5);
			hold.delete_1 = (TextView) convertView.findViewById(R.id.delete_1);
			hold.delete_2 = (TextView) convertView.findViewById(R.id.delete_2);
			hold.delete_3 = (TextView) convertView.findViewById(R.id.delete_3);
			hold.delete_4 = (TextView) convertView.findViewById(R.id.delete_4);
			hold.delete_5 = (TextView) convertView.findViewById(R.id.delete_5);
			hold.post_linearLayout = (LinearLayout) convertView
					.findViewById(R.id.post_linearLayout);
			hold.reply_list = (LinearLayout) convertView
					.findViewById(R.id.reply_list);
			hold.reply = (TextView) convertView
					.findViewById(R.id.reply);
			hold.delete= (TextView) convertView
					.findViewById(R.id.delete);
			hold.time= (TextView) convertView
					.findViewById(R.id.time);
			hold.title= (TextView) convertView
					.findViewById(R.id.title);
			hold.user_name= (TextView) convertView
					.findViewById(R.id.user_name);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the reply button's space on the opening post, so its
		// header lines up with the other rows.
		if(position==0){
			hold.reply.setVisibility(View.INVISIBLE);
		}else{
			hold.reply.setVisibility(View.VISIBLE);
		}
		// All five reply slots and the reply box start hidden, and only the slots that have data
		// are shown again below.
		hold.lin_comment1.setVisibility(View.GONE);
		hold.lin_comment2.setVisibility(View.GONE);
		hold.lin_comment3.setVisibility(View.GONE);
		hold.lin_comment4.setVisibility(View.GONE);
		hold.lin_comment5.setVisibility(View.GONE);
		hold.reply_list.setVisibility(View.GONE);

		hold.image_show.setTag(item);
		hold.delete_1.setOnClickListener(this);
		hold.delete_2.setOnClickListener(this);
		hold.delete_3.setOnClickListener(this);
		hold.delete_4.setOnClickListener(this);
		hold.delete_5.setOnClickListener(this);
		// Row 0 must be bound before the author checks in the rows below it. Those rows, and
		// getClickText, see whatever authorId holds at that moment.
		if (position == 0) {
			hold.comment_num.setVisibility(View.GONE);
			hold.cut_line.setVisibility(View.GONE);
			hold.post_linearLayout.setOnClickListener(null);
			// 取出楼主的id
			authorId = item.getUser().getId();
		} else {
			// The item and position are stored under separate tag keys because one view can carry
			// several tagged values.
			hold.post_linearLayout.setTag(R.id.tag_1, item);
			hold.post_linearLayout.setTag(R.id.tag_2, position);
			hold.post_linearLayout.setOnClickListener(this);

			hold.delete.setTag(item);
			hold.delete.setOnClickListener(this);

			Log.i(TAG, item.getId());

			hold.delete_1.setOnClickListener(this);

			// 有回复分楼栏
			if (item.getPosts() != null && item.getPosts().getList().size() > 0) {
				hold.reply_list.setVisibility(View.VISIBLE);
				hold.comment_num.setVisibility(View.GONE);
				hold.cut_line.setVisibility(View.GONE);
				// With exactly one reply, only slot 1 is filled. Its delete tag holds the reply
				// id, which the PostDetails click handler reads from the delete view's tag.
				if (item.getPosts().getList().size() == 1) {
					hold.lin_comment1.setVisibility(View.VISIBLE);
					PostsItem comment1 = item.getPosts().getList().get(0);
					hold.comment1.setText(getClickText(comment1.getUser()
							.getNickname(), comment1.getTitle(), comment1));
					hold.comment1.setMovementMethod(LinkMovementMethod
							.getInstance());

					hold.lin_comment1.setTag(comment1);
					hold.lin_comment1.setOnClickListener(this);
					// Only the thread's author sees delete controls on nested replies. The check
					// compares the signed-in user id with authorId, not with the reply's own
					// poster.
					if(MApplication.getInstance().getMyUserID() == authorId){
						hold.delete_1.setVisibility(View.VISIBLE);
						hold.delete_1.setTag(comment1.getId());
					}else{
						hold.delete_1.setVisibility(View.GONE);
					}
				} else if (item.getPosts().getList().size() > 1) {
					hold.lin_comment1.setVisibility(View.VISIBLE);
					hold.lin_comment2.setVisibility(View.VISIBLE);
					PostsItem comment1 = item.getPosts().getList().get(0);
					hold.comment1.setText(getClickText(comment1.getUser()
							.getNickname(), comment1.getTitle(), comment1));
					hold.comment1.setMovementMethod(LinkMovementMethod
							.getInstance());
					hold.lin_comment1.setTag(comment1);
					hold.lin_comment1.setOnClickListener(this);
					hold.delete_1.setTag(comment1.getId());

					PostsItem comment2 = item.getPosts().getList().get(1);
					hold.comment2.setText(getClickText(comment2.getUser()
							.getNickname(), comment2.getTitle(), comment2));
					hold.comment2.setMovementMethod(LinkMovementMethod
							.getInstance());
					hold.delete_2.setTag(comment2.getId());
					hold.lin_comment2.setTag(comment2);
					hold.lin_comment2.setOnClickListener(this);
					if(MApplication.getInstance().getMyUserID() == authorId){
						hold.delete_1.setVisibility(View.VISIBLE);
						hold.delete_2.setVisibility(View.VISIBLE);
					}else{
						hold.delete_1.setVisibility(View.GONE);
						hold.delete_2.setVisibility(View.GONE);
					}

					if (item.getPosts().getList().size() > 2) {
						hold.lin_comment3.setVisibility(View.VISIBLE);
						PostsItem comment3 = item.getPosts().getList().get(2);
						hold.comment3.setText(getClickText(comment3.getUser()
								.getNickname(), comment3.getTitle(), comment3));
						hold.comment3.setMovementMethod(LinkMovementMethod
								.getInstance());
						hold.lin_comment3.setTag(comment3);
						hold.lin_comment3.setOnClickListener(this);
						hold.delete_3.setTag(comment3.getId());
						if(MApplication.getInstance().getMyUserID() == authorId){
							hold.delete_3.setVisibility(View.VISIBLE);
						}else{
							hold.delete_3.setVisibility(View.GONE);
						}

						if (item.getPosts().getList().size() > 3) {
							hold.lin_comment4.setVisibility(View.VISIBLE);
							PostsItem comment4 = item.getPosts().getList()
									.get(3);
							hold.comment4
									.setText(getClickText(comment4.getUser()
											.getNickname(), comment4.getTitle(),comment4));
							hold.comment4.setMovementMethod(LinkMovementMethod
									.getInstance());
							hold.lin_comment4.setTag(comment4);
							hold.lin_comment4.setOnClickListener(this);
							hold.delete_4.setTag(comment4.getId());
							if(MApplication.getInstance().getMyUserID() == authorId){
								hold.delete_4.setVisibility(View.VISIBLE);
							}else{
								hold.delete_4.setVisibility(View.GONE);
							}

							if (item.getPosts().getList().size() > 4) {
								hold.lin_comment5.setVisibility(View.VISIBLE);
								PostsItem comment5 = item.getPosts().getList()
										.get(4);
								hold.comment5.setText(getClickText(comment5
										.getUser().getNickname(), comment5
										.getTitle(),comment5));
								hold.comment5
										.setMovementMethod(LinkMovementMethod
												.getInstance());
								hold.lin_comment5.setTag(comment5);
								hold.lin_comment5.setOnClickListener(this);
								hold.delete_5.setTag(comment5.getId());
								if(MApplication.getInstance().getMyUserID() == authorId){
									hold.delete_5.setVisibility(View.VISIBLE);
								}else{
									hold.delete_5.setVisibility(View.GONE);
								}
							}

						}
					}

					// The link depends on the total count from the item, not on the size of the
					// list. With a subpost_count of 8, it shows that number through the watch_all
					// format, while only the first five replies appear inline.
					if (item.getSubpost_count() > 5) {
						hold.comment_num.setVisibility(View.VISIBLE);
						hold.cut_line.setVisibility(View.VISIBLE);
						hold.comment_num.setText(String.format(
								context.getString(R.string.watch_all),
								item.getSubpost_count()));
						hold.comment_num.setTag(R.id.tag_1, item);
						hold.comment_num.setTag(R.id.tag_2, position);
						hold.comment_num.setOnClickListener(this);
					}

				}
			} else {
				hold.lin_comment1.setVisibility(View.GONE);
				hold.lin_comment2.setVisibility(View.GONE);
				hold.comment_num.setVisibility(View.GONE);
				hold.cut_line.setVisibility(View.GONE);
			}
		}
		hold.delete.setOnClickListener(this);
		// The author badge appears on every row whose poster is the opening poster, including row
		// 0 itself, since authorId was just taken from that row.
		if(authorId == item.getUser().getId()){
			hold.author_tag.setVisibility(View.VISIBLE);
			hold.author_tag.setOnClickListener(this);
		}else{
			hold.author_tag.setVisibility(View.GONE);
		}
		
		// The delete control for a whole floor is never shown on the opening post. On other rows
		// it is shown only when the signed-in user wrote the opening post.
		if(position==0||authorId != MApplication.getInstance().getMyUserID()){
			hold.delete.setVisibility(View.GONE);
		}else{
			hold.delete.setVisibility(View.VISIBLE);
		}
		
		// The avatar loads through the image manager, with baoba_defult as the placeholder. The
		// item is stored as the tag so that onClick can open this poster's page.
		ImageManager.getInstance().download(item.getUser().getAvatar_tiny(),
				hold.avatar, null, R.drawable.baoba_defult);
		hold.avatar.setTag(item);
		hold.avatar.setOnClickListener(this);

		hold.reply.setTag(item);
		hold.reply.setOnClickListener(this);
		
		hold.user_name.setText(item.getUser().getNickname());
		hold.time.setText(TimeUtils.getUserInformationStringDate(item
				.getCreate_time()));
		hold.title.setText(item.getTitle());
		ViewGroup.LayoutParams titleParams = hold.title.getLayoutParams();
		// A null or blank title is collapsed to zero height rather than hidden, and the height
		// goes back to WRAP_CONTENT when a recycled row gets a title again.
		if (item.getTitle() == null || item.getTitle().trim().equals("")) {
			titleParams.height = 0;
		} else {
			titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		hold.title.setLayoutParams(titleParams);

		hold.user_name.setTag(item);
		hold.user_name.setOnClickListener(this);

		// The floor label uses the server's post order through the floor_num format string, not
		// the list position.
		hold.floor_num.setText(String.format(
				context.getString(R.string.floor_num), item.getPost_order()));
		UIUtil.setImageOverlay(hold.lv, item.getUser().getCredit_lv(),
				R.drawable.main_lv_bg, 0);
		UIUtil.setImageOverlay(hold.charm, item.getUser().getCharm_lv(),
				R.drawable.main_charm_bg, 1);

		// 调整布局大小
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hold.image_show
				.getLayoutParams();

		// The image's layout size is derived from the item's width and height before loading. A
		// 15dp top gap is added only when there is an image height, so rows without a picture add
		// no space.
		ImageUtil.initLayoutParams(lp, item.getWidth(), item.getHeight(),
				context, hold.image_show,1001);
		if(item.getHeight() > 0){
			lp.topMargin = CommonUtils.dip2px(context, 15);
		}else{
			lp.topMargin = 0;
		}
		hold.image_show.setLayoutParams(lp);
		hold.image_show.setOnClickListener(this);
		
		// A picture is loaded only when the width is positive. If getImageUrl returns null, the
		// link is chosen by network: thumb_url_s on Wi-Fi, otherwise thumb_url_t.
		if(item.getWidth()>0){
			String imageUrl=ImageUtil.getImageUrl(context, item.getThumb_url(), item.getWidth(), item.getHeight());
			if(imageUrl!=null){
				ImageManager.getInstance().download(imageUrl,hold.image_show,null, R.drawable.baoba_defult);
			}else{
				if(HttpUtils.isWiFiActive(context)){
					imageUrl=item.getThumb_url_s();
				}else{
					
					imageUrl=item.getThumb_url_t();
				}
			}
			// The chosen link is stored under tag_1, next to the item stored as the plain tag
			// earlier, so the PostDetails handler can read both from the view.
			hold.image_show.setTag(R.id.tag_1,imageUrl);
			
			ImageManager.getInstance().download(imageUrl,
					hold.image_show, null, R.drawable.baoba_defult);
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row. It is attached as the row's tag and
	 * read back when the row is recycled.
	 */
	class ViewHold {

		TextView delete,title,time,user_name,reply;
		LinearLayout reply_list, post_linearLayout;
		LinearLayout lin_comment1, lin_comment2, lin_comment3, lin_comment4,
				lin_comment5;
		TextView delete_1, delete_2, delete_3, delete_4, delete_5;
		TextView comment1, comment2, comment3, comment4, comment5, comment_num,
				cut_line, floor_num;
		ImageView avatar, lv, charm, image_show;
		Button author_tag;
	}

	/**
	 * Branches that cast context to PostDetails need the adapter to be built with that activity as
	 * its context. With any other context, those taps throw a ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.user_name:
			PostThreadItem postThreadItem = (PostThreadItem)v.getTag();
			UIUtil.startToOtherMainPage(context, postThreadItem.getUser(), null, null);
			break;
		// The reply button opens the compose screen in reply mode, with the whole floor item
		// passed as the reply target.
		case R.id.reply:
			PostThreadItem item = (PostThreadItem) v.getTag();
			Intent mIntent = new Intent(context, IssueBaoba.class);
			mIntent.putExtra("issue_flag", IssueBaoba.REAPLY_BAOBA_FLAG);
			mIntent.putExtra("postThreadItem", item);
			UIUtil.startActivityForAnim(context, mIntent);
			break;
		case R.id.image_show:
			((PostDetails) context).onClick(v);
			break;
		// The position is stored as an Integer tag, and unboxing it needs tag_2 to be set. getView
		// sets it together with tag_1 whenever the link is shown. The PostFloor screen is started
		// for a result with request code 0.
		case R.id.comment_num:
			PostThreadItem items = (PostThreadItem) v.getTag(R.id.tag_1);
			int position = (Integer) v.getTag(R.id.tag_2);
			if (items != null) {
				Intent intent = new Intent(context, PostFloor.class);
				intent.putExtra("postThreadItem", items);
				intent.putExtra("position", position);
				UIUtil.startActivityForResult(((PostDetails) context), intent,
						0);
			}
			break;
		case R.id.delete:
			((PostDetails) context).onClick(v);
			break;
		// Tapping any nested reply slot starts a reply to that reply, using the PostsItem stored
		// on the slot.
		case R.id.lin_comment1:
		case R.id.lin_comment2:
		case R.id.lin_comment3:
		case R.id.lin_comment4:
		case R.id.lin_comment5:
			PostsItem reply = (PostsItem)v.getTag();
			toReply(reply);
			break;
		// Delete taps on nested replies pass to PostDetails, which reads the reply id stored on
		// the view's tag.
		case R.id.delete_1:
		case R.id.delete_2:
		case R.id.delete_3:
		case R.id.delete_4:
		case R.id.delete_5:
			((PostDetails) context).onClick(v);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a small PostThreadItem holding only the reply's time, user and id, so the compose
	 * screen can treat a nested reply like a floor.
	 */
	private void toReply(PostsItem reply) {
		PostThreadItem item_1 = new PostThreadItem();
		item_1.setCreate_time(reply.getCreate_time());
		item_1.setUser(reply.getUser());
		item_1.setId(reply.getId());
		Intent mIntent_1 = new Intent(context, IssueBaoba.class);
		mIntent_1.putExtra("issue_flag", IssueBaoba.REAPLY_BAOBA_FLAG);
		mIntent_1.putExtra("postThreadItem", item_1);
		UIUtil.startActivityForAnim(context, mIntent_1);
	}

	/**
	 * Builds a row of text in the form name + optional author label + optional reply target +
	 * colon + content. The name part opens the poster's page, and the rest starts a reply to that
	 * post.
	 */
	private SpannableString getClickText(String userNickName,
			String replyContent, PostsItem post) {
		String mytext = null;
		PostsItem reply = post;
		User replyTo = reply.getReplyTo();
		// The author label goes onto the name before the span bounds are measured, so it falls
		// inside the blue, profile-opening part.
		if(reply.getUser().getId() == authorId){
			userNickName = userNickName+MApplication.getInstance().getString(R.string.louzhu_2);
		}
		
		// Non-author names get a spacing string before the reply marker. The author's name gets
		// none, since its label already follows directly.
		if(replyTo !=null){
			String ss="";
			if(reply.getUser().getId() != authorId){
				ss = MApplication.getInstance().getString(R.string.spacing);
			}
			mytext =ss+ MApplication.getInstance().getString(R.string.reply) + replyTo.getNickname() + MApplication.getInstance().getString(R.string.colon)
					+ replyContent;
			Log.i("mytext", "1-   "+mytext);
		}else{
			// Without a reply target, the text is the colon, then a single space for non-authors,
			// then the content.
			String ss="";
			if(reply.getUser().getId() != authorId){
				ss = " ";
			}
			mytext = MApplication.getInstance().getString(R.string.colon)+ss + replyContent;
			Log.i("mytext", mytext);
		}
		 
		// With nickname "Ann" (not the author, no target) and content "hi", this joins to "Ann",
		// the colon string, a space and "hi". The name span covers indices 0 to 3.
		String moduleContent = userNickName + mytext;

		SpannableString spanableInfo = new SpannableString(moduleContent);
		int start = 0;
		int end = userNickName.length();
		spanableInfo.setSpan(new ClickTextSpan(new UserClickListener(post)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The content span runs from the end of the name to the end of the whole string, so it
		// also covers the reply marker, the target name and the colon.
		spanableInfo.setSpan(new ClickTextSpan(new ContentClickListener(post)),
				userNickName.length(), spanableInfo.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The name is drawn in blue and everything after it in grey, using the same two ranges as
		// the click spans.
		spanableInfo.setSpan(new ForegroundColorSpan(0xff3f63a1), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xff585858),
				userNickName.length(), spanableInfo.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Opens the reply screen for the nested reply whose text was tapped, using the same path as
	 * tapping the slot.
	 */
	class ContentClickListener implements OnClickListener {
		PostsItem postsItem;
		public ContentClickListener(PostsItem postsItem) {
			
			this.postsItem = postsItem;
		}

		@Override
		public void onClick(View v) {
			toReply(postsItem);
		}
	}

	/**
	 * Opens the profile page of the nested reply's poster when its name part is tapped.
	 */
	class UserClickListener implements OnClickListener {
		PostsItem postsItem;
		public UserClickListener(PostsItem postsItem) {
			this.postsItem = postsItem;
		}
		@Override
		public void onClick(View v) {
			UIUtil.startToOtherMainPage(context, postsItem.getUser(), null, null);
		}
	}
}
