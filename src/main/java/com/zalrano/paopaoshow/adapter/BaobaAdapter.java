/*
 * Fills a list with rows built from a PostTimeLineResponse. An optional first row shows the tops
 * list and up to three avatars from getBaobatopusers, and one row per post follows it. getCount
 * and getView treat the tops row as present only when getTops is non-null and non-empty, and post
 * rows shift by one when it is present. Each row type has its own holder stored as the view tag,
 * so a recycled view is reused only when its tag matches the type needed. Clickable views carry
 * their PostTimeItem as tag and share clickListener, which opens PostDetails or the author's page.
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

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Baobatopusers;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse.PostTimeItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class BaobaAdapter extends BaseAdapter {
	private static final String TAG = "BaobaAdapter";
	private Context context;
	/**
	 * Replaced through changeDataObjcet; when it is null, getCount returns 0.
	 */
	private PostTimeLineResponse lineResponse;
	private LayoutInflater inflater;

	public BaobaAdapter(PostTimeLineResponse timeLineResponse, Context context) {
		this.lineResponse = timeLineResponse;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Example: 2 tops and 5 posts give 1 + 5 = 6 rows; no tops and 5 posts give 5; tops with
		// an empty post list give 1.
		int count = 0;
		if (lineResponse != null) {
			if (lineResponse.getData().getTops() != null
					&& lineResponse.getData().getTops().size() > 0) {
				count++;
			}
			if (lineResponse.getData().getPosts() != null
					&& lineResponse.getData().getPosts().getList().size() > 0) {
				count += lineResponse.getData().getPosts().getList().size();
			}
		}
		return count;
	}

	/**
	 * Swaps the response without calling notifyDataSetChanged, so redrawing is left to the caller.
	 */
	public void changeDataObjcet(PostTimeLineResponse timeLineResponse) {
		this.lineResponse = timeLineResponse;
	}

	/**
	 * Always null; getView looks rows up by position itself.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 becomes the tops row only when tops exist; otherwise every position,
		// including 0, is a post row.
		if (position < 1 && lineResponse.getData().getTops() != null
				&& lineResponse.getData().getTops().size() > 0) {// 显示Tops
			ViewHoldTops viewHold = null;
			// The instanceof check is needed because the list recycles views of both row types; a
			// post row's view is not reused here, and a new tops view is inflated instead.
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof ViewHoldTops) {
				viewHold = (ViewHoldTops) convertView.getTag();
			} else {
				viewHold = new ViewHoldTops();
				convertView = inflater.inflate(R.layout.timeline_top, null);
				viewHold.top_rel1 = (RelativeLayout) convertView
						.findViewById(R.id.top_rel1);
				viewHold.top_rel2 = (RelativeLayout) convertView
						.findViewById(R.id.top_rel2);
				viewHold.top_rel3 = (RelativeLayout) convertView
						.findViewById(R.id.top_rel3);
				viewHold.top_text1 = (TextView) convertView
						.findViewById(R.id.top_text1);
				viewHold.top_text2 = (TextView) convertView
						.findViewById(R.id.top_text2);
				viewHold.top_text3 = (TextView) convertView
						.findViewById(R.id.top_text3);
				viewHold.avatar_1 = (ImageView) convertView
						.findViewById(R.id.avatar_1);
				viewHold.avatar_2 = (ImageView) convertView
						.findViewById(R.id.avatar_2);
				viewHold.avatar_3 = (ImageView) convertView
						.findViewById(R.id.avatar_3);
				viewHold.user_contribution_item = (RelativeLayout) convertView
						.findViewById(R.id.user_contribution_item);
				// On a fresh inflate the three slots start hidden and are shown below only for
				// tops that exist; a reused view keeps any slots it showed before.
				viewHold.top_rel1.setVisibility(View.GONE);
				viewHold.top_rel2.setVisibility(View.GONE);
				viewHold.top_rel3.setVisibility(View.GONE);
				convertView.setTag(viewHold);
			}

			// Avatars fill the slots in order for up to three users; slots beyond the list size
			// are not touched.
			List<User> users = lineResponse.getData().getBaobatopusers();
			if (users.size() > 0) {
				ImageManager.getInstance().download(
						users.get(0).getAvatar_tiny(), viewHold.avatar_1,
						null, R.drawable.baoba_defult);
				if (users.size() > 1) {
					ImageManager.getInstance().download(
							users.get(1).getAvatar_tiny(), viewHold.avatar_2,
							null, R.drawable.baoba_defult);
				}
				if (users.size() > 2) {
					ImageManager.getInstance().download(
							users.get(2).getAvatar_tiny(), viewHold.avatar_3,
							null, R.drawable.baoba_defult);
				}
			}
			// Re-set on every bind; it opens Baobatopusers.
			viewHold.user_contribution_item
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									Baobatopusers.class);
							UIUtil.startActivityForAnim(context, intent);
						}
					});

			List<PostTimeItem> tops = lineResponse.getData().getTops();
			// At most three tops are shown and any further entries are ignored; continue and break
			// both simply end the arm here, since nothing follows the switch inside the loop.
			for (int i = 0; i < 3 && i < tops.size(); i++) {
				PostTimeItem postTimeItem = tops.get(i);
				switch (i) {
				case 0:
					viewHold.top_rel1.setVisibility(View.VISIBLE);
					viewHold.top_text1.setText(postTimeItem.getTitle());
					// The item is stored as the tag so toPostDetails can read it back on click.
					viewHold.top_rel1.setTag(postTimeItem);
					viewHold.top_rel1.setOnClickListener(clickListener);
					continue;
				case 1:
					viewHold.top_rel2.setVisibility(View.VISIBLE);
					viewHold.top_text2.setText(postTimeItem.getTitle());
					viewHold.top_rel2.setTag(postTimeItem);
					viewHold.top_rel2.setOnClickListener(clickListener);
					break;
				case 2:
					viewHold.top_rel3.setVisibility(View.VISIBLE);
					viewHold.top_text3.setText(postTimeItem.getTitle());
					viewHold.top_rel3.setTag(postTimeItem);
					viewHold.top_rel3.setOnClickListener(clickListener);
					break;
				}
			}
		} else {
			ViewHoldPosts viewHold = null;
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof ViewHoldPosts) {
				viewHold = (ViewHoldPosts) convertView.getTag();
			} else {
				viewHold = new ViewHoldPosts();
				convertView = inflater.inflate(R.layout.timeline_item, null);
				viewHold.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHold.comment_num = (TextView) convertView
						.findViewById(R.id.comment_num);
				viewHold.time = (TextView) convertView.findViewById(R.id.time);
				viewHold.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHold.item_top = (LinearLayout) convertView
						.findViewById(R.id.item_top);
				viewHold.baoba_thumbnail = (ImageView) convertView
						.findViewById(R.id.baoba_thumbnail);
				viewHold.lv = (ImageView) convertView.findViewById(R.id.lv);
				viewHold.charm = (ImageView) convertView
						.findViewById(R.id.charm);
				viewHold.timeline_content = (TextView) convertView
						.findViewById(R.id.timeline_content);
				convertView.setTag(viewHold);
				Log.i(TAG, "重绘  view");
			}
			// Post rows are read at position - 1 when a tops row is in front of them, and at
			// position otherwise.
			int topsOffset = (lineResponse.getData().getTops() != null
					&& lineResponse.getData().getTops().size() > 0) ? 1 : 0;
			PostTimeItem postTimeItem = lineResponse.getData().getPosts()
					.getList().get(position - topsOffset);
			// 头像
			ImageManager.getInstance().download(
					postTimeItem.getUser().getAvatar_tiny(), viewHold.avatar,
					null, R.drawable.baoba_defult);
			// 评论数
			viewHold.comment_num.setText(postTimeItem.getSubpost_count());
			// 用户名得添加
			viewHold.user_name.setText(postTimeItem.getUser().getNickname());

			// All three views carry the same item: item_top opens the post, while avatar and
			// user_name open the author's page through clickListener.
			viewHold.user_name.setTag(postTimeItem);
			viewHold.avatar.setTag(postTimeItem);
			viewHold.item_top.setTag(postTimeItem);
			// 添加事件
			viewHold.user_name.setOnClickListener(clickListener);
			viewHold.avatar.setOnClickListener(clickListener);
			viewHold.item_top.setOnClickListener(clickListener);
			// 时间
			viewHold.time.setText(TimeUtils.getUserInformationStringDate(postTimeItem
					.getLast_reply_time()));
			UIUtil.setImageOverlay(viewHold.lv, postTimeItem.getUser()
					.getCredit_lv(), R.drawable.main_lv_bg,0);
			UIUtil.setImageOverlay(viewHold.charm, postTimeItem.getUser()
					.getCharm_lv(), R.drawable.main_charm_bg,1);
			// 标题
			viewHold.timeline_content.setText(postTimeItem.getTitle());

			// title长度
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHold.timeline_content
					.getLayoutParams();
			// A null or blank title shrinks the text view to zero height instead of leaving a gap;
			// a reused view gets WRAP_CONTENT back when the next title is present.
			if (postTimeItem.getTitle() == null
					|| postTimeItem.getTitle().trim().equals("")) {
				params.height = 0;
			} else {
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			viewHold.timeline_content.setLayoutParams(params);
			RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) viewHold.baoba_thumbnail
					.getLayoutParams();
			// Sizes the thumbnail's layout from the post's width and height before any image is
			// requested.
			ImageUtil.initLayoutParams(rparams, postTimeItem.getWidth(),
					postTimeItem.getHeight(), context,
					viewHold.baoba_thumbnail, 1001);
			viewHold.baoba_thumbnail.setLayoutParams(rparams);
			// A width of zero or less downloads no thumbnail, so a reused view keeps whatever
			// image it last showed.
			if (postTimeItem.getWidth() > 0) {
				String cullurl = ImageUtil.getImageUrl(context,
						postTimeItem.getThumb_url(), postTimeItem.getWidth(),
						postTimeItem.getHeight());
				// When getImageUrl gives null, the fallback uses getThumb_url_s on Wi-Fi and
				// getThumb_url_t otherwise.
				if (cullurl != null) {
					ImageManager.getInstance().download(cullurl,
							viewHold.baoba_thumbnail, null,
							R.drawable.baoba_defult);
				} else {
					if (HttpUtils.isWiFiActive(context)) {
						ImageManager.getInstance().download(
								postTimeItem.getThumb_url_s(),
								viewHold.baoba_thumbnail, null,
								R.drawable.baoba_defult);
					} else {
						ImageManager.getInstance().download(
								postTimeItem.getThumb_url_t(),
								viewHold.baoba_thumbnail, null,
								R.drawable.baoba_defult);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Shared by every row; each case reads the PostTimeItem that getView stored as the clicked
	 * view's tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_rel1:
				toPostDetails(v);
				break;
			case R.id.top_rel2:
				toPostDetails(v);
				break;
			case R.id.top_rel3:
				toPostDetails(v);
				break;
			case R.id.item_top:
				toPostDetails(v);
				break;
			// avatar and user_name fall through to the same branch, which opens the author's page.
			case R.id.avatar:
			case R.id.user_name:
				PostTimeItem postTimeItem = (PostTimeItem) v.getTag();
				UIUtil.startToOtherMainPage(context,
						postTimeItem.getUser(), null, null);

				break;
			}
		}
	};

	/**
	 * Passes the whole item as the "postTimeItem" extra, so PostTimeItem must be a type an Intent
	 * can carry.
	 */
	private void toPostDetails(View v) {
		Intent intent = new Intent(context, PostDetails.class);
		PostTimeItem postTimeItem = (PostTimeItem) v.getTag();
		Log.i(TAG, postTimeItem.getId() + " " + postTimeItem.getTitle());
		intent.putExtra("postTimeItem", postTimeItem);
		UIUtil.startActivityForAnim(context, intent);
	}

	/**
	 * Holder for the tops row, kept as the tag of views inflated from timeline_top.
	 */
	class ViewHoldTops {
		RelativeLayout top_rel1;
		RelativeLayout top_rel2;
		RelativeLayout top_rel3;
		TextView top_text1;
		TextView top_text2;
		TextView top_text3;
		ImageView avatar_1;
		ImageView avatar_2;
		ImageView avatar_3;
		RelativeLayout user_contribution_item;
	}

	/**
	 * Holder for post rows, kept as the tag of views inflated from timeline_item.
	 */
	class ViewHoldPosts {
		ImageView avatar;
		TextView user_name;
		LinearLayout item_top;
		ImageView baoba_thumbnail;
		TextView comment_num;
		TextView time;
		ImageView lv;
		ImageView charm;
		TextView timeline_content;
	}

}
