/*
 * Builds rows from a list of maps. Each map is either a section header (key "title") or a
 * suggested user (key "new_followee_bi", else "new_followee"). The layout kind is kept as a string
 * tag on the row, so a recycled row is reused only for the same kind. A tap on a row's add button
 * carries that row's User in the tag and is forwarded to the public maybeKnower field when it is
 * set.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MaybeKnower;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;

import java.util.HashMap;
import java.util.List;

public class MaybeKnowerAdapter extends BaseAdapter implements OnClickListener{
	public static final String TAG = "MaybeKnowerAdapter";

	/**
	 * Each map holds one row kind; for a map with none of the expected keys, getView returns
	 * convertView unchanged.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;
	public MaybeKnower maybeKnower;
	private LayoutInflater inflater;

	public MaybeKnowerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public MaybeKnowerAdapter(Context context, List<HashMap<String, Object>> list) {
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

	// 每个convert view都会调用此方法，获得当前所需要的view样式
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		if (map.get("title") != null) {
			String title = (String) map.get("title");
			// Only a row tagged "title" is reused for a header; a null or user row gets a fresh
			// title_list_item.
			if(convertView == null || !("title").equals(convertView.getTag())){
				convertView = inflater.inflate(R.layout.title_list_item, null);
				convertView.setTag("title");
			}
			TextView titleTextView = ((TextView) convertView
					.findViewById(R.id.cell_title));
			titleTextView.setText(title);
		} else if (map.get("new_followee_bi") != null
				|| map.get("new_followee") != null) {
			// "new_followee_bi" takes precedence when both keys are present.
			NewFollwee new_followee = (NewFollwee) map.get("new_followee_bi");
			if(new_followee == null){
				new_followee = (NewFollwee) map.get("new_followee");
			}
			User user = new_followee.getUser();
			if(convertView == null || !("new_followee").equals(convertView.getTag())){
				convertView = inflater.inflate(R.layout.third_user_list_item2,
						null);
				convertView.setTag("new_followee");
			}
			// New suggestions get a pale highlight; the white branch resets recycled rows that
			// were highlighted before.
			if(new_followee.getIsNew()){
				convertView.setBackgroundColor(0xFFFFF6D9);
			}else{
				convertView.setBackgroundColor(0xFFFFFFFF);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar3_2);
			TextView nickname = (TextView) convertView.findViewById(R.id.nickname3_2);
			TextView desc = (TextView) convertView.findViewById(R.id.user_desc3);
			avatar.setTag(user.getAvatar());
			ImageManager.getInstance().download(user.getAvatar(), avatar);
			nickname.setText(user.getNickname());
			// Only the search, sina and qq sub types give desc text; other sub types clear it.
			if("search".equals(new_followee.getSub_type())){
				desc.setText(context.getString(R.string.from_search));
			}else if("sina".equals(new_followee.getSub_type())){
				desc.setText(context.getString(R.string.sina_weibo_)+user.getThird_nickname());
			}else if("qq".equals(new_followee.getSub_type())){
				desc.setText(context.getString(R.string.qq_weibo_)+user.getThird_nickname());
			}else{
				desc.setText("");
			}
			ImageView third_add_btn = (ImageView) convertView.findViewById(R.id.third_add_btn);
			// The adapter itself listens, and the User in the tag tells the forwarded handler
			// which suggestion was tapped.
			third_add_btn.setOnClickListener(this);
			third_add_btn.setTag(user);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped until maybeKnower is assigned.
		if(maybeKnower != null){
			maybeKnower.onClick(v);
		}
	}

}
