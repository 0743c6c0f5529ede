/*
 * Lists a user's posts as cards with avatar, name, review status or last-reply time, title, a
 * thumbnail sized from the image's width and height, reply count and, on the signed-in user's own
 * posts, a delete button. Avatar and name taps open that user's page through clickListener, and
 * taps on the card top open PostDetails. Delete taps go to the hosting PostThrown activity, with
 * the row position in tag_1 and the item in tag_2. changeList only swaps the backing list; the
 * caller must then ask the list view to refresh.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostThrown;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse.PostTimeItem;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class PostThrownAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List<PostThreadItem> list;
	private LayoutInflater inflater;
	private Context context;
	private int myUserID;

	public PostThrownAdapter(Context context, List<PostThreadItem> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		myUserID = MApplication.getInstance().getMyUserID();
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the view changes only after the
	 * caller triggers a refresh.
	 */
	public void changeList(List<PostThreadItem> list0) {
		this.list = list0;
	}

	@Override
	public int getCount() {
		// A null list, which changeList allows, counts as no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PostThreadItem postThreadItem = list.get(position);
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = inflater.inflate(R.layout.post_thrown_item, null);

			hold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			hold.comment_num = (TextView) convertView
					.findViewById(R.id.comment_num);
			hold.delete = (TextView) convertView.findViewById(R.id.delete);
			hold.time = (TextView) convertView.findViewById(R.id.time);

			hold.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			hold.item_top = (LinearLayout) convertView
					.findViewById(R.id.item_top);

			hold.item_top.setTag(postThreadItem);
			hold.baoba_thumbnail = (ImageView) convertView
					.findViewById(R.id.baoba_thumbnail);
			hold.lv = (TextView) convertView.findViewById(R.id.lv);
			hold.timeline_content = (TextView) convertView
					.findViewById(R.id.timeline_content);

			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		ImageManager.getInstance().download(
				postThreadItem.getUser().getAvatar_tiny(), hold.avatar);
		hold.comment_num.setText(postThreadItem.getSubpost_count() + "");
		hold.user_name.setText(postThreadItem.getUser().getNickname());
		hold.user_name.setTag(postThreadItem);
		hold.avatar.setTag(postThreadItem);
		// Tags are reset on every bind so a recycled card opens the item it now shows, not the one
		// it was first built for.
		hold.item_top.setTag(postThreadItem);
		hold.user_name.setOnClickListener(clickListener);
		hold.avatar.setOnClickListener(clickListener);
		hold.item_top.setOnClickListener(clickListener);
		// 如果是未审核的或者审核未通过的
		switch (postThreadItem.getStatus()) {
		case 0:
			hold.time.setText(context.getString(R.string.checking));
			break;
		case -1:
			hold.time.setText(context.getString(R.string.check_failure));
			break;

		case 1:
			hold.time.setText(TimeUtils
					.getUserInformationStringDate(postThreadItem
							.getLast_reply_time()));
			break;

		default:
			break;
		}

		hold.lv.setText(postThreadItem.getUser().getCredit_lv());
		// charm is never looked up in getView, so this check prevents a NullPointerException.
		if (hold.charm != null) {
			hold.charm.setText(postThreadItem.getUser().getCharm_lv());
		}
		hold.timeline_content.setText(postThreadItem.getTitle());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hold.timeline_content
				.getLayoutParams();

		// 如果图片描述为空, 则隐藏显示
		if (postThreadItem.getTitle() != null
				&& !postThreadItem.getTitle().trim().equals("")) {
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.height = 0;
		}
		hold.timeline_content.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) hold.baoba_thumbnail
				.getLayoutParams();

		// 根据图片宽高设置缩略图尺寸
		ImageUtil.initLayoutParams(thumbnailParams, postThreadItem.getWidth(),
				postThreadItem.getHeight(), context, hold.baoba_thumbnail,
				1001);

		hold.baoba_thumbnail.setLayoutParams(thumbnailParams);
		// Without a positive width no download is started. Otherwise it uses the URL from
		// ImageUtil.getImageUrl, or falls back to thumb_url_s on WiFi and thumb_url_t on other
		// networks.
		if (postThreadItem.getWidth() > 0) {

			String imageUrl = ImageUtil.getImageUrl(context,
					postThreadItem.getThumb_url(), postThreadItem.getWidth(),
					postThreadItem.getHeight());
			if (imageUrl != null) {
				ImageManager.getInstance().download(imageUrl,
						hold.baoba_thumbnail, null, R.drawable.baoba_defult);
			} else {
				if (HttpUtils.isWiFiActive(context)) {
					ImageManager.getInstance().download(
							postThreadItem.getThumb_url_s(),
							hold.baoba_thumbnail, null, R.drawable.baoba_defult);
				} else {
					ImageManager.getInstance().download(
							postThreadItem.getThumb_url_t(),
							hold.baoba_thumbnail, null, R.drawable.baoba_defult);
				}
			}
		}

		// Delete shows only on the signed-in user's own posts. Other posts use INVISIBLE, which
		// keeps the layout space, and clear the listener so a recycled row cannot fire a delete.
		if (postThreadItem.getUser().getId() == myUserID) {
			hold.delete.setVisibility(View.VISIBLE);
			hold.delete.setOnClickListener(this);
			hold.delete.setTag(R.id.tag_1, position);
			hold.delete.setTag(R.id.tag_2, postThreadItem);
		} else {
			hold.delete.setVisibility(View.INVISIBLE);
			hold.delete.setOnClickListener(null);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The row views use clickListener, so this listener receives only delete taps; those are
		// passed to PostThrown.onClick with the position and item in the tags.
		switch (v.getId()) {
		case R.id.delete:
			((PostThrown) context).onClick(v);
			break;

		case R.id.item_top:
			toPostDetails(v);
			break;
		default:
			break;
		}
	}

	/**
	 * PostDetails gets a new PostTimeItem holding only the id as a string (for example 42 becomes
	 * "42"), not the full item.
	 */
	private void toPostDetails(View v) {
		PostThreadItem postThreadItem = (PostThreadItem) v.getTag();
		Intent intent = new Intent(context, PostDetails.class);
		Log.i("PostDetails", "postTimeItem id:" + postThreadItem.getId());
		PostTimeItem postTimeItem = new PostTimeItem();
		postTimeItem.setId(postThreadItem.getId() + "");
		intent.putExtra("postTimeItem", postTimeItem);
		Log.i("PostDetails", JsonUtls.BeanToJson(postTimeItem));
		UIUtil.startActivityForAnim(context, intent);
	}

	/**
	 * Shared listener for avatar, name and card top; it reads the item from the tapped view's tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.avatar:
			case R.id.user_name:
				PostThreadItem postThreadItem = (PostThreadItem) v.getTag();
				UIUtil.startToOtherMainPage(context, postThreadItem.getUser(),
						null, null);
				break;

			case R.id.item_top:
				toPostDetails(v);
				break;
			default:
				break;
			}
		}
	};

	class ViewHold {
		ImageView avatar;
		TextView time;
		TextView user_name;
		TextView charm;
		TextView comment_num;
		ImageView baoba_thumbnail;
		TextView delete;
		TextView lv;
		TextView timeline_content;
		LinearLayout item_top;
	}

}
