/*
 * Lists ReceivedPhotoItem entries as user rows: avatar, gender flag, nickname, signature and a
 * count badge. Tapping the avatar opens that user's main page. The list must be non-null, because
 * getCount calls size() on it directly.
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
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class ReceivedPhotoAdaper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ReceivedPhotoItem> list;
	private static final String TAG = "ReceivedPhotoAdaper";
	private Context context;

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
		ReceivedPhotoItem receivedPhotoItem = (ReceivedPhotoItem) getItem(position);

		Viewhold viewhold;
		if (convertView == null) {
			Log.i("REEEEEEEEEEE", list.size());
			// Inflating with the parent but not attaching it gives the row layout params from the
			// list, and the adapter view attaches it later.
			convertView = inflater.inflate(R.layout.received_photo_item,
					parent, false);
			viewhold = new Viewhold();
			viewhold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewhold.gender = (ImageView) convertView.findViewById(R.id.gender);
			viewhold.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			viewhold.photo_num = (TextView) convertView
					.findViewById(R.id.photo_num);
			viewhold.sign = (TextView) convertView.findViewById(R.id.sign);

			convertView.setTag(viewhold);
		} else {
			viewhold = (Viewhold) convertView.getTag();
		}
		User user = receivedPhotoItem.getUser();
		// Only "M" in either case picks the male flag; any other value, null included, shows the
		// female flag.
		if ("M".equalsIgnoreCase(user.getGender())) {
			viewhold.gender.setImageResource(R.drawable.m_flag);
		} else {
			viewhold.gender.setImageResource(R.drawable.f_flag);
		}
		viewhold.nick_name.setText(user.getNickname());
		viewhold.sign.setText(user.getSignature());
		// A count of 0 or less hides the badge with GONE, so it takes no space.
		if (receivedPhotoItem.getNum() > 0) {
			viewhold.photo_num.setVisibility(View.VISIBLE);
			viewhold.photo_num.setText(receivedPhotoItem.getNum() + "");
		} else {
			viewhold.photo_num.setVisibility(View.GONE);
		}
		ImageManager.getInstance().download(user.getAvatar(), viewhold.avatar,
				null, R.drawable.placehold_avatar);
		// The listener reads the user from the tag, so a recycled avatar opens the row's current
		// user; a new listener is still created on each bind.
		viewhold.avatar.setTag(user);
		viewhold.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = (User) v.getTag();
				UIUtil.startToOtherMainPage(context, user, null, null);
			}
		});

		return convertView;
	}

	public ReceivedPhotoAdaper(Context context, List<ReceivedPhotoItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	class Viewhold {
		ImageView avatar;
		ImageView gender;
		TextView nick_name;
		TextView sign;
		TextView photo_num;
	}

}
