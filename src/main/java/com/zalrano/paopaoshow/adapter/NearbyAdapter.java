/*
 * Shows nearby users as rows with an avatar, nickname, signature and gender flag. Each getView
 * call inflates a fresh row with a new holder; convertView is not reused.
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
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;

import java.util.List;

public class NearbyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<User> list;

	public NearbyAdapter(Context context, List<User> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		User data = (User) getItem(position);
		ViewHold viewHold = new ViewHold();
		View view = inflater.inflate(R.layout.user_list_item, parent, false);

		viewHold.avatar = (ImageView) view.findViewById(R.id.avatar);
		viewHold.nickname = (TextView) view.findViewById(R.id.nick_name);
		viewHold.sign = (TextView) view.findViewById(R.id.sign);
		viewHold.gender = (ImageView) view.findViewById(R.id.gender);
		view.setTag(viewHold);

		// Tags the avatar view with its URL before the download call.
		viewHold.avatar.setTag(data.getAvatar());

		ImageManager.getInstance().download(data.getAvatar(), viewHold.avatar, null,
					R.drawable.placehold_avatar);

		viewHold.nickname.setText(data.getNickname());

		viewHold.sign.setText(data.getSignature());

		// "M" in any case picks m_flag; any other value, including null, picks f_flag.
		if ("M".equalsIgnoreCase(data.getGender())) {

			viewHold.gender.setImageResource(R.drawable.m_flag);

		} else {

			viewHold.gender.setImageResource(R.drawable.f_flag);

		}

		return view;
	}

	class ViewHold {

		ImageView avatar;
		TextView nickname;
		TextView sign;
		ImageView gender;
	}
}
