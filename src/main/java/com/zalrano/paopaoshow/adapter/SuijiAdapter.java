/*
 * Shows the users behind a list of Photo items as rows with avatar, nickname, signature and gender
 * flag. It uses the received_photo_item layout and always hides that layout's count badge. No
 * click handlers are set, and the list must be non-null for getCount.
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
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;

public class SuijiAdapter extends BaseAdapter {

	private List<Photo> list;
	private Context context;
	private LayoutInflater inflater;

	public SuijiAdapter(List<Photo> list, Context context) {
		this.context = context;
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
		Photo photo = list.get(position);
		Viewhold viewHold;
		if (convertView == null) {
			// With a null root the layout's own root layout params are not applied; the list view
			// gives the row default params.
			convertView = inflater.inflate(R.layout.received_photo_item,
					null);
			viewHold = new Viewhold();

			viewHold.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHold.gender = (ImageView) convertView.findViewById(R.id.gender);
			viewHold.sign = (TextView) convertView.findViewById(R.id.sign);
			viewHold.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			viewHold.photo_num = (TextView) convertView
					.findViewById(R.id.photo_num);

			convertView.setTag(viewHold);
		} else {
			viewHold = (Viewhold) convertView.getTag();
		}
		ImageManager.getInstance().download(photo.getUser().getAvatar_tiny(),
				viewHold.avatar, null, R.drawable.placehold_avatar);
		Log.i("SUIJI", photo.getUser().getAvatar_tiny());
		viewHold.nick_name.setText(photo.getUser().getNickname());
		viewHold.sign.setText(photo.getUser().getSignature());
		// Hidden on every bind because this list has no count to show.
		viewHold.photo_num.setVisibility(View.GONE);
		// 判断是否男女
		if ("M".equalsIgnoreCase(photo.getUser().getGender())) {
			viewHold.gender.setImageResource(R.drawable.m_flag);
		} else {
			viewHold.gender.setImageResource(R.drawable.f_flag);
		}

		return convertView;
	}

	class Viewhold {
		ImageView avatar;
		ImageView gender;
		TextView nick_name;
		TextView sign;
		TextView photo_num;
	}
}
