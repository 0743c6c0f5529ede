/*
 * Feeds a list of photo good entries to a list view, one row per entry, showing the entry user's
 * avatar, nickname and gender icon beside a thumbnail of the photo. Rows are recycled through a
 * holder kept in each view's tag, and tapping an avatar opens that user's page.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class PhotoGoodAdapter extends BaseAdapter {
	
	
	private static final String TAG = "PhotoGoodAdapter";
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in, so getCount and getItem read the caller's list directly.
	 */
	private List<PhotoGoodCommentItem> list;
	private Context context;

	public PhotoGoodAdapter(Context context,
			List<PhotoGoodCommentItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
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
		PhotoGoodCommentItem goodItem=(PhotoGoodCommentItem)getItem(position);
	final 	User user=	goodItem.getUser();
		ViewHold viewHold;
		// A new row is inflated and its child views looked up once; recycled rows take the holder
		// from their tag instead.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.support_list_item, null);
			viewHold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHold.nickname = (TextView) convertView.findViewById(R.id.nick_name);
			viewHold.gender = (ImageView) convertView.findViewById(R.id.gender);
			viewHold.small_image=(ImageView) convertView.findViewById(R.id.small_image);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The avatar shows a placeholder drawable when the download gives nothing.
		ImageManager.getInstance().download(
				user.getAvatar(),
				viewHold.avatar,
				null,
				R.drawable.placehold_avatar);
		ImageManager.getInstance().download(
				goodItem.getPhoto().getThumb_url_t(), viewHold.small_image);
		viewHold.nickname.setText(user.getNickname());
		goodItem.getType();
		Log.i(TAG, JsonUtls.BeanToJson(goodItem.getPhoto().getThumb_url_t()));
		// Set again on every bind, so a recycled row opens the user of its current entry.
		viewHold.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    UIUtil.startToOtherMainPage(context,user,null, null);
			}
		});
		// Any gender other than "M" in either case, including null, gets the female icon.
		if ("M".equalsIgnoreCase(user.getGender())) {
			viewHold.gender.setImageResource(R.drawable.m);

		} else {

			viewHold.gender.setImageResource(R.drawable.f);
		}
		return convertView;
	}

	class ViewHold {
		ImageView avatar;
		TextView nickname;
		ImageView gender;
		ImageView small_image;
	}

}
