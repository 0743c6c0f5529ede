/*
 * Lists users from the given list, one row each with avatar, nickname, signature, a gender flag
 * and a rank image chosen by position. getView inflates baobatopusers_item only when no view is
 * passed in and stores a ViewHold as its tag, so recycled rows skip the findViewById lookups.
 * Every field is then rebound for the current user.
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

public class BaobatopusersAdapter extends BaseAdapter {

	private List<User> list;
	private Context context;

	public BaobatopusersAdapter(Context context, List<User> list) {
		this.context = context;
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
		User user = list.get(position);
		ViewHold holdView = null;
		if (convertView == null) {
			holdView = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.baobatopusers_item, null);
			holdView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holdView.gender = (ImageView) convertView.findViewById(R.id.gender);
			holdView.sign = (TextView) convertView.findViewById(R.id.sign);
			holdView.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holdView.zhadan = (ImageView) convertView.findViewById(R.id.zhadan);
			convertView.setTag(holdView);
		} else {
			holdView = (ViewHold) convertView.getTag();
		}
		ImageManager.getInstance().download(user.getAvatar(), holdView.avatar,
				null, R.drawable.placehold_avatar);
		holdView.user_name.setText(user.getNickname());
		holdView.sign.setText(user.getSignature());
		// Only "m", in either case, gets m_flag; any other value, null included, gets f_flag.
		if ("m".equalsIgnoreCase(user.getGender())) {
			holdView.gender.setImageResource(R.drawable.m_flag);
		} else {
			holdView.gender.setImageResource(R.drawable.f_flag);
		}
		holdView.zhadan.setImageResource(getZhaDanImageId(position));
		return convertView;
	}

	/**
	 * Maps positions 0 to 9 to baobatopusers_1 through baobatopusers_10, so position 3 gives
	 * baobatopusers_4; position 10 and beyond fall back to baoba_defult.
	 */
	private int getZhaDanImageId(int position) {
		int image = R.drawable.baoba_defult;
		switch (position) {
		case 0:
			image = R.drawable.baobatopusers_1;
			break;
		case 1:
			image = R.drawable.baobatopusers_2;
			break;
		case 2:
			image = R.drawable.baobatopusers_3;
			break;
		case 3:
			image = R.drawable.baobatopusers_4;
			break;
		case 4:
			image = R.drawable.baobatopusers_5;
			break;
		case 5:
			image = R.drawable.baobatopusers_6;
			break;
		case 6:
			image = R.drawable.baobatopusers_7;
			break;
		case 7:
			image = R.drawable.baobatopusers_8;
			break;
		case 8:
			image = R.drawable.baobatopusers_9;
			break;
		case 9:
			image = R.drawable.baobatopusers_10;
			break;
		default:
			break;
		}
		return image;
	}

	class ViewHold {
		ImageView avatar;// 头像
		TextView user_name;// 用户名称
		TextView sign;// 签名
		ImageView gender;// 性别
		ImageView zhadan;// 炸弹
	}
}
