/*
 * Binds a chat log between the current user and one other user to list rows, one IMRecordItem per
 * row. getView picks the "me" or "other" layout by comparing the sender id with the two users'
 * ids, fills in text or an image notice, then shows a sending spinner and a timestamp computed
 * against the previous row. imImgShow decides whether an image message reads as viewable, expired
 * or deleted, and can mark an item expired in the list itself. The current user is read once from
 * the application at construction, and taps on the photo-request icon go to the listener the
 * caller supplied.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.im.IMTimeRender;
import com.zalrano.paopaoshow.input.SmileyParser;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class ImMessageAdapter extends BaseAdapter {
	/** Log Tag */
	private static final String TAG = "MessageGetChatLogAdapter";

	/** 上下文 */
	private Context context;

	/** 数据 */
	private List<IMRecordItem> mList;
	private ImActivity.OnImageImClickListener imageImClickListener;

	// 用户
	private User user, myUser;
	/**
	 * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an
	 * int before it is widened to long.
	 */
	private static long sevenDay = 1000 * 60 * 60 * 24 * 7;

	// 构造方法
	public ImMessageAdapter(Context context, List<IMRecordItem> chatLogList, User user,ImActivity.OnImageImClickListener imageImClickListener) {
		super();
		this.context = context;
		this.mList = chatLogList;
		this.user = user;
		this.imageImClickListener = imageImClickListener;
		myUser = MApplication.getInstance().getMyUser();
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Log.i(TAG, "getView");

		// With no items the incoming view, possibly null, is returned unchanged and nothing is
		// inflated or bound.
		if (mList == null || mList.size() == 0) {
			return converView;
		}

		// A recycled row is reused without a holder, so the views below are looked up again on
		// every bind, and the branches further down reset the visibilities the previous row may
		// have left.
		if (null == converView)
			converView = LayoutInflater.from(context).inflate(R.layout.message_chatlog_item, null);

		IMRecordItem imRecordItem = mList.get(position);

		// 头像
		ImageView userHeadOther = (ImageView) converView.findViewById(R.id.message_chatlog_item_other_head_image);
		ImageView userHeadMe = (ImageView) converView.findViewById(R.id.message_chatlog_item_me_head_image);
		// A new listener is set on each bind; tapping the own avatar opens the page of the user
		// read from the application.
		userHeadMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserPage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(Constants.USER_KEY, myUser);
				UIUtil.startActivityForAnim(context, intent);
			}
		});
		userHeadOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other user's page opens only while ImActivity.lastIMRecordItem is null;
				// otherwise the tap does nothing.
				if (ImActivity.lastIMRecordItem == null) {
					Intent intent = new Intent(context, UserPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(Constants.USER_KEY, user);
					UIUtil.startActivityForAnim(context, intent);
				}
			}
		});

		// 内容(包括地图)
		RelativeLayout contentOtherLayout = (RelativeLayout) converView.findViewById(R.id.message_chatlog_item_content_other_layout);
		RelativeLayout contentMeLayout = (RelativeLayout) converView.findViewById(R.id.message_chatlog_item_content_me_layout);

		TextView contentOther = (TextView) converView.findViewById(R.id.message_chatlog_item_content_other_textview);
		TextView contentMe = (TextView) converView.findViewById(R.id.message_chatlog_item_content_me_textview);

		// 时间
		TextView timeTextview = (TextView) converView.findViewById(R.id.message_chatlog_item_time_tv);

		// 发送中提示信息
		ProgressBar progressBar = (ProgressBar) converView.findViewById(R.id.chatlog_sending_progress);
		// 发送失败信息
		ImageView failedImageView = (ImageView) converView.findViewById(R.id.chatlog_sendfailed_icon);

		// 求照片图片显示
		ImageView qiuzhaopian_im_other = (ImageView) converView.findViewById(R.id.qiuzhaopian_im_other);
		ImageView qiuzhaopian_im_me = (ImageView) converView.findViewById(R.id.qiuzhaopian_im_me);
		// Forwards the tap to the caller's listener, if one was given.
		qiuzhaopian_im_other.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (imageImClickListener != null) {
						imageImClickListener.imageImclick();
					}
				}
		});

		// im图片显示
		TextView other_show_img = (TextView) converView.findViewById(R.id.message_chatlog_item_content_other_show_img);
		TextView me_show_img = (TextView) converView.findViewById(R.id.message_chatlog_item_content_me_show_img);
		ImageView other_im_img_show = (ImageView) converView.findViewById(R.id.im_img_other_show);
		ImageView im_img_me_show = (ImageView) converView.findViewById(R.id.im_img_me_show);
		
		RelativeLayout mapOtherLayout = (RelativeLayout) converView.findViewById(R.id.message_chatlog_item_map_other_rel);
		RelativeLayout mapmeLayout = (RelativeLayout) converView.findViewById(R.id.message_chatlog_item_map_me_rel);
		// Any exception while binding is caught and logged, and the row is returned with whatever
		// had been set up to that point.
		try {
			if (imRecordItem != null) {
				// 头像以及内容布局
				if (imRecordItem.getSend_user_id() == myUser.getId()) {

					// Sent by the current user: own avatar and content are shown, while the other
					// side's avatar, content and request icon are hidden and its text cleared.
					userHeadMe.setVisibility(View.VISIBLE);
					
					userHeadMe.setTag(position);
					userHeadOther.setVisibility(View.INVISIBLE);
					contentOtherLayout.setVisibility(View.GONE);

					userHeadOther.setVisibility(View.GONE);
					contentMeLayout.setVisibility(View.VISIBLE);

					ImageManager.getInstance().download(myUser.getAvatar(), userHeadMe);

					contentOther.setText("");
					// Only a message whose text exactly equals this string shows the request icon;
					// on this side, tapping it just shows a message string.
					if ("[求照片]".equals(imRecordItem.getMessage()))
						qiuzhaopian_im_me.setVisibility(View.VISIBLE);
					else
						qiuzhaopian_im_me.setVisibility(View.GONE);
					qiuzhaopian_im_me.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MApplication.getInstance().showMsg(MApplication.getInstance().getString(R.string.qiuzhaopian_me));
						}
					});
					qiuzhaopian_im_other.setVisibility(View.GONE);

					// 我的地图
					mapmeLayout.setVisibility(View.GONE);

					// 我的内容
					contentMe.setVisibility(View.VISIBLE);
					contentMe.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					imImgShow(imRecordItem, im_img_me_show, me_show_img);
					
					// 判断消息类型
					switch (imRecordItem.getMessage_type()) {
					// Types 15 and 18 show the image placeholder string instead of the message
					// text; every other type is passed through SmileyParser.addSmileySpans.
					case 15:
					case 18:
						contentMe.setText(context.getString(R.string.im_img));
						break;
					default:
						contentMe.setText(SmileyParser.getInstance().addSmileySpans(imRecordItem.getMessage()));
						break;
					}
				} else if (imRecordItem.getSend_user_id() == user.getId()) {
					// Sent by the chat partner: the mirror of the branch above. A sender id
					// matching neither user enters no branch, so the row keeps the layout
					// visibilities of whatever it showed before.
					contentMeLayout.setVisibility(View.GONE);
					contentOtherLayout.setVisibility(View.VISIBLE);

					userHeadMe.setVisibility(View.INVISIBLE);
					qiuzhaopian_im_me.setVisibility(View.GONE);
					userHeadOther.setVisibility(View.VISIBLE);

					contentMe.setText("");
					mapOtherLayout.setVisibility(View.GONE);

					// other内容
					contentOther.setVisibility(View.VISIBLE);
					contentOther.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					ImageManager.getInstance().download(user.getAvatar(), userHeadOther);
					if ("[求照片]".equals(imRecordItem.getMessage()))
						qiuzhaopian_im_other.setVisibility(View.VISIBLE);
					else
						qiuzhaopian_im_other.setVisibility(View.GONE);
					imImgShow(imRecordItem, other_im_img_show, other_show_img);
					// 判断消息类型
					switch (imRecordItem.getMessage_type()) {
					case 15:
					case 18:
						contentOther.setText(Html.fromHtml(context.getString(R.string.im_img)));
						break;
					default:
						contentOther.setText(SmileyParser.getInstance().addSmileySpans(imRecordItem.getMessage()));
						break;
					}
					Log.i(TAG, "内容：" + imRecordItem.getMessage());
				}
				// 显示发送中提示
				Log.i(TAG, position + " " + (3 == imRecordItem.getMessage_type()));
				// State 3 shows the sending spinner; the failure icon is hidden in both cases.
				if (3 == imRecordItem.getState()) {
					progressBar.setVisibility(View.VISIBLE);
					failedImageView.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					failedImageView.setVisibility(View.GONE);
				}

				// 时间
				String textTime = "";
				// Each row's time text depends on the previous row's create_time, and the first
				// row compares against 0L.
				if (position > 0) {
					IMRecordItem lastItem = mList.get(position - 1);
					textTime = IMTimeRender.getChatLogDate(lastItem.getCreate_time(), imRecordItem.getCreate_time());
				} else {
					// 第一个
					textTime = IMTimeRender.getChatLogDate(0L, imRecordItem.getCreate_time());
				}
				// A null result from getChatLogDate hides the time line for this row.
				if (textTime != null) {
					timeTextview.setVisibility(View.VISIBLE);
					timeTextview.setText(textTime);
				} else {
					timeTextview.setVisibility(View.GONE);
				}
				Log.i("yyyyyyyyyy", "yyyyyyyyyy " + textTime + "  " + imRecordItem.getCreate_time());
			}
		} catch (Exception e) {
			Log.i(TAG, "\t some error occurs when setting data to the view");
			e.printStackTrace();
		}

		return converView;
	}
	

	/**
	 * Shows the image notice for image messages, meaning type 15 or 18 or extended type 15, and
	 * hides it for all other items.
	 */
	private void imImgShow(IMRecordItem data, ImageView imImg, TextView textView) {
		if (data != null) {
			Log.i("data_", data.toString());
			if ((data.getMessage_type() == 15 || data.getMessage_type() == 18)
					|| (data.getMessage_type_ex() == 15)) {
				imImg.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);

				// Viewable when imgState is 1, or when it is 3 and older than seven days; any
				// other state, including 3 within seven days, falls to the deleted display.
				if (data.getImgState() == 1 || (data.getImgState() == 3
						&& (System.currentTimeMillis() - data.getCreate_time()) > sevenDay)) {
					// Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the viewable notice is drawn
					// underlined.
					textView.getPaint().setFlags(8);
					imImg.setImageResource(R.drawable.im_img_show);
					textView.setText(context.getString(R.string.img_show));

					textView.setTextColor(0xFF5a8ee9);

					// create_time is read as milliseconds since the epoch. Once seven days have
					// passed, the item itself is set to state 3, and later binds of it still
					// show it as expired.
					if ((System.currentTimeMillis() - data.getCreate_time()) > sevenDay) {
						// An image sent eight days ago with imgState 1 first receives the viewable
						// text above, then these lines replace it with the expired icon and text.
						imImg.setImageResource(R.drawable.im_img_del);
						textView.setText(context.getString(R.string.img_pass));
						textView.setTextColor(0xFFafaeac);
						data.setImgState(3);
					}
				} else {
					imImg.setImageResource(R.drawable.im_img_del);
					textView.setText(context.getString(R.string.img_del));

					textView.setTextColor(0xFFafaeac);
					// Clears the underline, since a recycled TextView may still carry it from an
					// earlier viewable bind.
					textView.getPaint().setUnderlineText(false);
				}
			} else {
				imImg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}
		} else {
			Log.i(TAG, "err...  data is null");
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
