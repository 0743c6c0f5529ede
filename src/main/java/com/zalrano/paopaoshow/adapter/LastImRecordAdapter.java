/*
 * Binds conversation records to list rows: each row is inflated once and its five views are cached
 * in a HoldView tag, so a recycled row only rebinds. The adapter holds the caller's list itself,
 * so getCount and getView see its current contents once the list view is notified.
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
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.im.IMTimeRender;
import com.zalrano.paopaoshow.input.SmileyParser;
import com.zalrano.paopaoshow.utils.ImageManager;

import java.util.List;

/**
 * Conversation rows: the partner's avatar and nickname, the last message, its time and the unread
 * count. Rows of photos tossed to several friends at once (message type 18) have no single user;
 * they show the group icon and the receivers' nicknames.
 */
public class LastImRecordAdapter extends BaseAdapter {

	private List<LastIMRecordItem> list;
	private LayoutInflater inflater;

	public LastImRecordAdapter(Context context, List<LastIMRecordItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.last_im_record_list_item, parent, false);
			holdView = new HoldView();
			holdView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holdView.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
			holdView.last_text = (TextView) convertView.findViewById(R.id.last_text);
			holdView.last_time = (TextView) convertView.findViewById(R.id.last_time);
			holdView.unread_num = (TextView) convertView.findViewById(R.id.unread_num);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		LastIMRecordItem item = list.get(position);
		User user = item.getUser();
		// Type 18 rows show the fixed group icon and the record's own nickname, ignoring any user.
		if (item.getMessage_type() == 18) {
			holdView.avatar.setImageResource(R.drawable.group_im);
			holdView.nick_name.setText(item.getNickName());
		} else {
			// A missing user passes a null address along with the placeholder, and the nickname
			// falls back to the record's own.
			ImageManager.getInstance().download(user != null ? user.getAvatar() : null, holdView.avatar, null,
					R.drawable.placehold_avatar);
			holdView.nick_name.setText(user != null ? user.getNickname() : item.getNickName());
		}
		// A null last text becomes empty, so smiley parsing always gets a string.
		String lastText = item.getLast_text() != null ? item.getLast_text() : "";
		holdView.last_text.setText(SmileyParser.getInstance().addSmileySpans(lastText, 0.62f));
		holdView.last_time.setText(IMTimeRender.getDateMouth(item.getCreate_time()));
		// Both branches set the visibility, so a recycled row never keeps the previous row's
		// count; a zero or negative count hides the badge.
		if (item.getUnread_num() > 0) {
			holdView.unread_num.setText(String.valueOf(item.getUnread_num()));
			holdView.unread_num.setVisibility(View.VISIBLE);
		} else {
			holdView.unread_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's views, stored as the row's tag.
	 */
	class HoldView {
		ImageView avatar;
		TextView nick_name;
		TextView last_text;
		TextView last_time;
		TextView unread_num;
	}
}
