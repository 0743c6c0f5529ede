/*
 * Lists users with an avatar, a gender icon, a nickname and a relieve control, and sends clicks to
 * a listener that the caller supplies. getView stores each row's position as the tag of both
 * relieve and avatar. The shared listener can then tell which row was hit and look the user up
 * itself, for example through getItem.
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

public class ChatBlockListAdapter extends BaseAdapter {

	private List<User> list;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	public ChatBlockListAdapter(Context context, List<User> list,
			View.OnClickListener clickListener) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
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
		// Always 0, so row ids cannot tell users apart; the listener relies on the position tags
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = list.get(position);
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.im_block_list_item, null);
			holdView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holdView.gender = (ImageView) convertView.findViewById(R.id.gender);
			holdView.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			holdView.relieve = (TextView) convertView
					.findViewById(R.id.relieve);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ImageManager.getInstance().download(user.getAvatar(), holdView.avatar);
		// Only "f", in either case, shows the f icon; anything else, null included, shows m.
		if ("f".equalsIgnoreCase(user.getGender())) {
			holdView.gender.setImageResource(R.drawable.f);
		} else {
			holdView.gender.setImageResource(R.drawable.m);
		}
		holdView.nick_name.setText(user.getNickname());
		// Tags are rewritten on every bind, so a recycled view always reports its current
		// position.
		holdView.relieve.setTag(position);
		holdView.avatar.setTag(position);
		holdView.relieve.setOnClickListener(clickListener);
		holdView.avatar.setOnClickListener(clickListener);
		return convertView;
	}

	class HoldView {
		ImageView avatar;// 头像
		ImageView gender;// 性别
		TextView nick_name;// 昵称
		TextView relieve;// 解除拉黑
	}
}
