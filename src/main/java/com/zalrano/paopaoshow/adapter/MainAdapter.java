/*
 * Feeds a list view with a mixed list of TalkEvent and PostThreadItem rows, choosing the layout
 * from the runtime type of each element. A null or empty list shows a single placeholder row
 * instead. Each row kind keeps its own view holder in the row's tag, so a recycled row is reused
 * only when its holder type matches. Most taps go to the OnClickListener given at construction,
 * which finds the item in the tapped view's tags (tag_1 and tag_2 carry extra values). Taps on
 * images and on reposted text start activities from here. Rows written by the current user,
 * matched against the ID read once in the constructor, get a delete control.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.BaoBaImageShow;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ClickTextSpan;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class MainAdapter extends BaseAdapter {
	public static final String TAG = "MainAdapter";
	private LayoutInflater inflater;
	/**
	 * Held by reference; setList only swaps it, so the list view sees the new data only after
	 * notifyDataSetChanged is called.
	 */
	private List<? extends Object> list;
	private Context context;
	private OnClickListener clickListener;

	public MainAdapter(Context context, List<? extends Object> list,OnClickListener clickListener) {
		this.list = list;
		this.context = context;
		this.clickListener = clickListener;
		inflater = LayoutInflater.from(context);
		myUserID = MApplication.getInstance().getMyUserID();
	}

	public void setList(List<? extends Object> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so that getView can show the main_null_item
		// placeholder; e.g. an empty list gives a count of 1, and a list of 3 gives 3.
		return (list == null || list.size() == 0) ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Opens the image viewer for a TalkEvent image. The view's plain tag holds the event, and
	 * tag_1 holds the thumbnail URL stored by setImageEvent. The big URL is the s-size thumb when
	 * HttpUtils.isSmallImage is true, and the b-size one otherwise; width and height are passed
	 * along too.
	 */
	OnClickListener imageViewOnClickListener =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TalkEvent talkEvent = (TalkEvent) v.getTag();
			String url = null;
			if(HttpUtils.isSmallImage(context)){
				url = talkEvent.getThumb_url_s();
			}else{
				url = talkEvent.getThumb_url_b();
			}
			Intent intent = new Intent(context,BaoBaImageShow.class);
			String small_url = (String) v.getTag(R.id.tag_1);
			intent.putExtra("small_url", small_url);
			intent.putExtra("big_url", url);
			intent.putExtra("width", talkEvent.getWidth());
			intent.putExtra("height", talkEvent.getHeight());
			context.startActivity(intent);
		}
	};
	/**
	 * ID of the signed-in user, read once in the constructor. Each item's user ID is compared with
	 * it to decide whether the delete control shows.
	 */
	private int myUserID;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The placeholder test runs before any list access, so a null list never reaches list.get.
		if (position == 0 && (list == null || list.size() == 0)) {
			view = inflater.inflate(R.layout.main_null_item, null);
		} else if (list.get(position) instanceof TalkEvent) {
			
			Log.i(TAG, "TalkEvent YES");
			view = getMoodItemView(convertView, (TalkEvent) list.get(position),
					position);
		} else if (list.get(position) instanceof PostThreadItem) {
			Log.i(TAG, "PostThreadItem YES");
			view = getBaoboItemView(convertView, (PostThreadItem) list.get(position), position);
		} else {
			Log.i(TAG, "");
		}

		return view;
	}

	class ViewHoldBaoba{
		ImageView avatar,baoba_thumbnail,lv,charm;
		TextView comment_num,baobaDelete,time,user_name,timeline_content;
		LinearLayout item_top;
	}
	
	class ViewHoldMood{
		TextView user_name,title,comment_num,time,original_content,like_num,forward_num,reprint_content,mood_interaction_num,follow;
		ImageView avatar,recommend,image_show,original_image_show,charm,lv;
		RelativeLayout dynamic_root,original_area;
	}
	
	private View getMoodItemView(View convertView, TalkEvent talkEvent,
			int position) {
		ViewHoldMood viewHoldMood = null;
		// A row is reused only if its tag is a ViewHoldMood; a recycled post row or placeholder
		// carries another tag or none, so a fresh dynamic_item row is inflated.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHoldMood) {
			viewHoldMood = (ViewHoldMood) convertView.getTag();
		} else {
			viewHoldMood = new ViewHoldMood();
			convertView = inflater.inflate(R.layout.dynamic_item, null);
			viewHoldMood.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHoldMood.original_image_show = (ImageView) convertView
					.findViewById(R.id.original_image_show);
			viewHoldMood.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHoldMood.recommend = (ImageView) convertView
					.findViewById(R.id.recommend);
			viewHoldMood.title = (TextView) convertView
					.findViewById(R.id.title);
			viewHoldMood.original_content = (TextView) convertView
					.findViewById(R.id.original_content);
			viewHoldMood.time = (TextView) convertView.findViewById(R.id.time);
			viewHoldMood.image_show = (ImageView) convertView
					.findViewById(R.id.image_show);
			viewHoldMood.original_area = (RelativeLayout) convertView
					.findViewById(R.id.original_area);
			viewHoldMood.comment_num = (TextView) convertView
					.findViewById(R.id.comment_num);
			viewHoldMood.like_num = (TextView) convertView
					.findViewById(R.id.like_num);
			viewHoldMood.forward_num = (TextView) convertView
					.findViewById(R.id.forward_num);
			viewHoldMood.dynamic_root = (RelativeLayout) convertView
					.findViewById(R.id.dynamic_root);
			viewHoldMood.follow = (TextView) convertView
					.findViewById(R.id.follow);
			viewHoldMood.charm = (ImageView) convertView
					.findViewById(R.id.charm);
			viewHoldMood.lv = (ImageView) convertView.findViewById(R.id.lv);
			convertView.setTag(viewHoldMood);
		}
		
		UIUtil.setImageOverlay(viewHoldMood.lv, talkEvent.getUser().getCredit_lv(),R.drawable.main_lv_bg,0);
		UIUtil.setImageOverlay(viewHoldMood.charm, talkEvent.getUser().getCharm_lv(), R.drawable.main_charm_bg,1);
		viewHoldMood.user_name.setText(talkEvent.getUser().getNickname());
		viewHoldMood.user_name.setTextColor(Color.BLACK);
		viewHoldMood.title.setText(talkEvent.getTitle());
		viewHoldMood.time.setText(TimeUtils.getUserInformationStringDate(talkEvent.getCreate_time()));
		ImageManager.getInstance().download(
				talkEvent.getUser().getAvatar_tiny(), viewHoldMood.avatar,
				null, R.drawable.baoba_defult);
		// Every tappable part gets the TalkEvent in its tag so the shared clickListener can tell
		// which event was hit; tags are rewritten on each bind because the row may be recycled.
		viewHoldMood.recommend.setVisibility(View.GONE);
		viewHoldMood.comment_num.setTag(talkEvent);
		viewHoldMood.like_num.setTag(talkEvent);
		viewHoldMood.forward_num.setTag(talkEvent);
		viewHoldMood.dynamic_root.setTag(talkEvent);
		viewHoldMood.comment_num.setOnClickListener(clickListener);
		viewHoldMood.like_num.setOnClickListener(clickListener);
		viewHoldMood.forward_num.setOnClickListener(clickListener);
		viewHoldMood.dynamic_root.setOnClickListener(clickListener);
		// 动态的删除
		if(talkEvent.getUser().getId() == myUserID){
			viewHoldMood.follow.setVisibility(View.VISIBLE);
			viewHoldMood.follow.setTag(R.id.tag_1, talkEvent);
			viewHoldMood.follow.setOnClickListener(clickListener);
		}else{
			viewHoldMood.follow.setVisibility(View.GONE);
		}
		// Delete icon, label, transparent background and grey text are applied on every bind,
		// whether or not the view is visible.
		UIUtil.setTextDrawbale(viewHoldMood.follow,R.drawable.delete_small,UIUtil.TextDrawbaleOrientation.LEFT);
		viewHoldMood.follow.setText(context.getString(R.string.del));
		viewHoldMood.follow.setBackgroundColor(0x00000000);
		viewHoldMood.follow.setTextColor(0xFF939393);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHoldMood.title.getLayoutParams();
		// A null or blank title collapses the title view to height 0; e.g. "  " trims to "".
		// Otherwise the height is set back to WRAP_CONTENT, which a recycled row needs after an
		// earlier collapse.
		if(talkEvent.getTitle() != null && !talkEvent.getTitle().trim().equals("")){
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			layoutParams.height = 0;
		}
		viewHoldMood.title.setLayoutParams(layoutParams);

		// A count above zero shows the number; zero or less shows the label word instead.
		setLikeTextVeiwStatus(viewHoldMood.like_num, talkEvent.getLike_count(),context.getString(R.string.like),talkEvent.isHas_vote());
		setTextVeiwStatus(viewHoldMood.comment_num,talkEvent.getComment_count(), context.getString(R.string.comment));
		setTextVeiwStatus(viewHoldMood.forward_num,talkEvent.getForward_count(), context.getString(R.string.forward));
		viewHoldMood.original_content.setMovementMethod(LinkMovementMethod.getInstance());// 否则不能跳转
		// A repost shows a tappable "nickname:title" line and the original's image inside
		// original_area, using the event user's nickname, and hides the row's own image. A plain
		// event shows its own image and hides original_area.
		if (talkEvent.getOriginalTalk() != null) {
			Log.i(TAG, "origina not null");
			// ContentClickListener reads these two tags when the reposted text is tapped.
			viewHoldMood.original_content.setTag(talkEvent);
			viewHoldMood.original_content.setTag(R.id.tag_1,talkEvent.getId());
			viewHoldMood.original_content
					.setText(
							getClickText(talkEvent.getUser().getNickname(),
									talkEvent.getOriginalTalk().getTitle(),
									talkEvent.getUser(),
									viewHoldMood.original_content));
			viewHoldMood.image_show.setVisibility(View.GONE);
			viewHoldMood.original_area.setVisibility(View.VISIBLE);
			viewHoldMood.original_area.setTag(talkEvent);
			viewHoldMood.original_area.setOnClickListener(clickListener);
			setImageEvent(viewHoldMood.original_image_show, talkEvent.getOriginalTalk());
		} else {
			viewHoldMood.original_area.setVisibility(View.GONE);
			viewHoldMood.image_show.setVisibility(View.VISIBLE);
			setImageEvent(viewHoldMood.image_show, talkEvent);
		}
		//设置状态
		switch (talkEvent.getStatus()) {
		// Status -1 and 0 replace the time with the check-failed or checking label, and 1 shows
		// the creation time. Any other value keeps the time set earlier in this bind.
		case -1:
			viewHoldMood.time.setText(context.getString(R.string.check_failure));
			break;
		case 0:
			viewHoldMood.time.setText(context.getString(R.string.checking));
			break;
		case 1:
			viewHoldMood.time.setText(TimeUtils.getUserInformationStringDate(talkEvent.getCreate_time()));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Formats the like counter the same way as setTextVeiwStatus, then adds a left icon chosen by
	 * hasVote; e.g. num 5 with hasVote true shows "5" with mood_praise.
	 */
	private void setLikeTextVeiwStatus(TextView like_num, int num, String str,boolean hasVote) {
		if (num > 0) {
			like_num.setText(num+"");
		} else {
			like_num.setText(str);
		}
		if(hasVote){
			UIUtil.setTextDrawbale(like_num, R.drawable.mood_praise, UIUtil.TextDrawbaleOrientation.LEFT);
		}else{
			UIUtil.setTextDrawbale(like_num, R.drawable.mood_unpraise, UIUtil.TextDrawbaleOrientation.LEFT);
		}
	}
	
	private View getBaoboItemView(View convertView, PostThreadItem postThreadItem,final int position) {
		ViewHoldBaoba viewHoldBaoba = null;
		// instanceof is false for a null tag, so this one test also rejects untagged rows and rows
		// of the other kind.
		if(convertView != null && convertView.getTag() instanceof ViewHoldBaoba){
			viewHoldBaoba = (ViewHoldBaoba) convertView.getTag();
		}else{
			viewHoldBaoba = new ViewHoldBaoba();
			convertView = inflater.inflate(R.layout.post_thrown_item, null);
			viewHoldBaoba.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHoldBaoba.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
			viewHoldBaoba.baobaDelete = (TextView) convertView.findViewById(R.id.baoba_delete);
			viewHoldBaoba.time = (TextView) convertView.findViewById(R.id.time);
			viewHoldBaoba.user_name = (TextView) convertView.findViewById(R.id.user_name);
			viewHoldBaoba.item_top = (LinearLayout) convertView.findViewById(R.id.item_top);
			viewHoldBaoba.item_top.setTag(postThreadItem);
			viewHoldBaoba.baoba_thumbnail = (ImageView) convertView.findViewById(R.id.baoba_thumbnail);
			viewHoldBaoba.lv = (ImageView) convertView.findViewById(R.id.lv);
			viewHoldBaoba.charm = (ImageView) convertView.findViewById(R.id.charm);
			viewHoldBaoba.timeline_content = (TextView) convertView.findViewById(R.id.timeline_content);
			convertView.setTag(viewHoldBaoba);
		}
		
		ImageManager.getInstance().download(postThreadItem.getUser().getAvatar_tiny(), viewHoldBaoba.avatar);
		// The reply count always shows as a number, even 0, unlike the counters on mood rows.
		viewHoldBaoba.comment_num.setText(postThreadItem.getSubpost_count()+"");
		viewHoldBaoba.user_name.setText(postThreadItem.getUser().getNickname());
		viewHoldBaoba.user_name.setTextColor(Color.BLACK);
		viewHoldBaoba.item_top.setTag(postThreadItem);
		viewHoldBaoba.item_top.setOnClickListener(clickListener);
		
		// Same status mapping as mood rows, except that the approved case shows the last reply
		// time. Other values leave the time text as it was.
		switch (postThreadItem.getStatus()) {
		case -1:
			viewHoldBaoba.time.setText(context.getString(R.string.check_failure));
			break;
		case 0:
			viewHoldBaoba.time.setText(context.getString(R.string.checking));
			break;
		case 1:
			viewHoldBaoba.time.setText(TimeUtils.getUserInformationStringDate(postThreadItem.getLast_reply_time()));
			break;
		default:
			break;
		}
		
		UIUtil.setImageOverlay(viewHoldBaoba.lv, postThreadItem.getUser().getCredit_lv(),R.drawable.main_lv_bg,0);
		UIUtil.setImageOverlay(viewHoldBaoba.charm, postThreadItem.getUser().getCharm_lv(), R.drawable.main_charm_bg,1);
		viewHoldBaoba.timeline_content.setText(postThreadItem.getTitle());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHoldBaoba.timeline_content.getLayoutParams();
		if(postThreadItem.getTitle() != null && !postThreadItem.getTitle().trim().equals("")){
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			layoutParams.height = 0;
		}
		viewHoldBaoba.timeline_content.setLayoutParams(layoutParams);
		// The thumbnail's layout params are sized from the item's width and height before any
		// image loads.
		layoutParams = (RelativeLayout.LayoutParams) viewHoldBaoba.baoba_thumbnail.getLayoutParams();
		ImageUtil.initLayoutParams(layoutParams,postThreadItem.getWidth(),postThreadItem.getHeight(),context,viewHoldBaoba.baoba_thumbnail,1001);
		viewHoldBaoba.baoba_thumbnail.setLayoutParams(layoutParams);
		// 异步加载baoba图片
		if(postThreadItem.getWidth() > 0 ){
			// ImageUtil.getImageUrl may return null; the s-size thumb is then used on Wi-Fi and
			// the t-size one otherwise. No download starts when width is 0 or less.
			String url = ImageUtil.getImageUrl(context,postThreadItem.getThumb_url(),postThreadItem.getWidth(),postThreadItem.getHeight());
			if(url != null){
				ImageManager.getInstance().download(url, viewHoldBaoba.baoba_thumbnail, null,R.drawable.baoba_defult);
			}else{
				if(HttpUtils.isWiFiActive(context)){
					ImageManager.getInstance().download(postThreadItem.getThumb_url_s(), viewHoldBaoba.baoba_thumbnail, null,R.drawable.baoba_defult);
				}else{
					ImageManager.getInstance().download(postThreadItem.getThumb_url_t(), viewHoldBaoba.baoba_thumbnail, null,R.drawable.baoba_defult);
				}
			}
		}
		// Own posts show the delete button, with the row position under tag_1 and the item under
		// tag_2. Other users' posts hide it with INVISIBLE, which keeps its layout space, and drop
		// the listener so a recycled row cannot fire a delete.
		if (postThreadItem.getUser().getId() == myUserID) {	
			viewHoldBaoba.baobaDelete.setVisibility(View.VISIBLE);
			viewHoldBaoba.baobaDelete.setOnClickListener(clickListener);
			viewHoldBaoba.baobaDelete.setTag(R.id.tag_1,position);
			viewHoldBaoba.baobaDelete.setTag(R.id.tag_2,postThreadItem);
		} else {
			viewHoldBaoba.baobaDelete.setVisibility(View.INVISIBLE);
			viewHoldBaoba.baobaDelete.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Shared counter formatting; e.g. num 3 shows "3", while num 0 shows str, such as the comment
	 * label.
	 */
	private void setTextVeiwStatus(TextView like_num, int num, String str) {
		if (num > 0) {
			like_num.setText(num+"");
		} else {
			like_num.setText(str);
		}
	}

	/**
	 * Sizes the image view from the event's dimensions and routes its taps to
	 * imageViewOnClickListener with the event in the tag. When width is positive it loads the
	 * thumbnail and stores that URL under tag_1, where the listener picks it up as small_url.
	 */
	private void setImageEvent(ImageView imageView,TalkEvent talkEvent) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		ImageUtil.initLayoutParams(layoutParams,talkEvent.getWidth(),talkEvent.getHeight(),context,imageView,1001);
		imageView.setTag(talkEvent);
		imageView.setOnClickListener(imageViewOnClickListener);
		imageView.setLayoutParams(layoutParams);
		if (talkEvent.getWidth() > 0) {
			String url = ImageUtil.getImageUrl(context,talkEvent.getThumb_url(), talkEvent.getWidth(),talkEvent.getHeight());
			if (url == null) {
				if (HttpUtils.isWiFiActive(context)) {
					url = talkEvent.getThumb_url_s();
				} else {
					url = talkEvent.getThumb_url_t();
				}
			}
			imageView.setTag(R.id.tag_1,url);
			ImageManager.getInstance().download(url, imageView, null,R.drawable.baoba_defult);
		}
	}
	
	/**
	 * Builds "userName:content": the name part is blue and clicks through UserClickListener, the
	 * rest is black and clicks through ContentClickListener. E.g. "Ann" and "hi" give "Ann:hi",
	 * with the name spans covering 0–4 and the content spans 4–6.
	 */
	private SpannableString getClickText(String userName,String content,User user,View view){
		String start = userName + ":";
		String all = start + content;
		SpannableString spanableInfo = new SpannableString(all);
		spanableInfo.setSpan(new ClickTextSpan(new UserClickListener(user)), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ClickTextSpan(new ContentClickListener(view)), start.length(), spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(0xFF3F63A1), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.BLACK), start.length(), spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	
	/**
	 * Opens DynamicDetails with an animation. It passes the tapped event's ID as talk_id and the
	 * Integer under tag_1 as talk_id_forward, so it expects the tags set on original_content in
	 * getMoodItemView.
	 */
	class ContentClickListener implements OnClickListener{
		public ContentClickListener(View view){
			this.view = view;
		}
		private View view;
		@Override
		public void onClick(View v) {
			Intent intent2 = new Intent(context, DynamicDetails.class);
			intent2.putExtra("talk_id", ((TalkEvent) v.getTag()).getId());
			intent2.putExtra("talk_id_forward",(Integer)v.getTag(R.id.tag_1));
			UIUtil.startActivityForAnim(context, intent2);
		}
		
	}
	class UserClickListener implements OnClickListener{
		User user;
		public UserClickListener(User user){
			this.user = user;
		}
		@Override
		public void onClick(View v) {
		}
		
	}
}
