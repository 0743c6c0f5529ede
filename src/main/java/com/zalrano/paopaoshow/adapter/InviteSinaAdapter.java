/*
 * Lists people from a third-party account in three kinds of rows: section titles, people who also
 * have an account in the app, and people who do not. Each row is a map whose key, checked as
 * title, then inside, then outside, picks the layout and its data. Taps on a row's add button go
 * to the InviteSina the caller sets.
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
import com.zalrano.paopaoshow.activity.InviteSina;
import com.zalrano.paopaoshow.beans.ThirdUser;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the add buttons, so one listener object serves every row.
 */
public class InviteSinaAdapter extends BaseAdapter implements View.OnClickListener {
	
	public static final String TAG = "InviteSinaAdapter";
	
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;
	private Context context;
	public InviteSina inviteSina;
	
	public InviteSinaAdapter(Context context, List<HashMap<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	public InviteSinaAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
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
		// A map holding none of the three keys leaves convertView untouched and returns it as
		// given.
		HashMap<String, Object> value = (HashMap<String, Object>) getItem(position);
		if(value.get("title")!=null){
			String str = (String) value.get("title");
			// The row view's tag names the layout it was inflated from; a recycled view of another
			// kind is dropped and a fresh one inflated, so each layout is bound only to its own
			// fields.
			if (convertView == null || !"title".equals(convertView.getTag())) {
				convertView = inflater.inflate(R.layout.title_list_item, null);
				convertView.setTag("title");
			}
			TextView title = (TextView) convertView.findViewById(R.id.cell_title);
			title.setText(str);
		}else if(value.get("inside")!=null){
			ThirdUser thirduser = (ThirdUser) value.get("inside");
			// An inside row carries a ThirdUser wrapping the app User; the app user's avatar and
			// nickname are shown, with the third-party nickname after a string resource.
			User user = thirduser.getUser();
			
			if (convertView == null || !"inside".equals(convertView.getTag())) {
				convertView = inflater.inflate(R.layout.third_user_list_item2, null);
				convertView.setTag("inside");
			}
			ImageView avatar3 = (ImageView) convertView.findViewById(R.id.avatar3_2);
			TextView nickname3 = (TextView) convertView.findViewById(R.id.nickname3_2);
			TextView desc = (TextView) convertView.findViewById(R.id.user_desc3);
			
			avatar3.setTag(user.getAvatar());
			ImageManager.getInstance().download(user.getAvatar(),avatar3);
			nickname3.setText(user.getNickname());
			desc.setText(context.getString(R.string.sina_weibo_)+thirduser.getNickname());
			
			ImageView third_add_btn = (ImageView) convertView.findViewById(R.id.third_add_btn);
			third_add_btn.setOnClickListener(this);
			// The button carries the app User as tag, so the click handler can tell which person
			// was tapped.
			third_add_btn.setTag(user);
			
		}else if(value.get("outside")!=null){
			ThirdUser user = (ThirdUser) value.get("outside");
			if (convertView == null || !"outside".equals(convertView.getTag())) {
				convertView = inflater.inflate(R.layout.third_user_list_item, null);
				convertView.setTag("outside");
			}
			
			ImageView avatar3 = (ImageView) convertView.findViewById(R.id.avatar3);
			TextView nickname3 = (TextView) convertView.findViewById(R.id.nickname3);

			avatar3.setTag(user.getAvatar());
			ImageManager.getInstance().download(user.getAvatar(),avatar3);
			nickname3.setText(user.getNickname());
		}

		return convertView;
	}
	
	@Override
	public void onClick(View arg0) {
		// With no InviteSina set, the tap is ignored.
		if(inviteSina!=null)
			inviteSina.onClick(arg0);
	}

}
