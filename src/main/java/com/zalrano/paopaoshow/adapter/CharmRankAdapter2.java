/*
 * Lays out a ranked list of users as a podium-style grid. The first user fills a full-width row,
 * the next two share the second row, and each later row holds up to three users. getCount turns
 * the list size into a number of rows, and getView maps a row index back to list indices and fills
 * the layout for that row kind. Each filled user slot is tagged with its User and shares one click
 * listener that opens that user's page through UIUtil. flag_badge picks which set of top-three
 * crown images is drawn.
 */
package com.zalrano.paopaoshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class CharmRankAdapter2 extends BaseAdapter {
	
	/**
	 * A value of 1 selects the first, second and thrid medal images for the top three users; any
	 * other value selects power_1 to power_3. It is read on every getView call, so a change shows
	 * on the next redraw.
	 */
	public int flag_badge=1;
	/**
	 * Shared by every clickable slot; it only works if each such view has a User set as its tag
	 * before a click arrives.
	 */
	View.OnClickListener clickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = (User) v.getTag();
			UIUtil.startToOtherMainPage(context, user);
		}
	};
	private List<User> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The context must be an Activity, because getView casts it to one to read the display size.
	 */
	public CharmRankAdapter2(Context context, List<User> data){
		this.inflater = LayoutInflater.from(context);
		this.list = data;
		this.context = context;
	}


	@Override
	public int getCount() {
		if(list.size()==0){
			return 0;
		}else if(list.size()==1){
			return 1;
		}if (list.size()<4){
			return 2;	
		}else if (list.size()%3==0){
			return list.size()/3+1;
		}else {
			return list.size()/3+2;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first value from UIUtil.getDisplay sizes the square avatars: width-4 for one per
		// row, width/2-4 for two and width/3-4 for three. With 720 this gives 716, 356 and 236.
		int width = UIUtil.getDisplay(((Activity) context))[0];
		View view=null;
		switch (position) {
		case 0:
			// Row 0 holds list index 0, and the whole row view is its click target.
			User user = list.get(position);
			view = inflater.inflate(R.layout.charm_item1,
					null);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			nickname.setText(user.getNickname());
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
			layoutParams.width=width-4;
			layoutParams.height=layoutParams.width;
			avatar.setLayoutParams(layoutParams);
			setAvatar(user, avatar);
			view.setTag(user);
			view.setOnClickListener(clickListener2);
			ImageView lv = (ImageView) view.findViewById(R.id.lv);
			ImageView charm = (ImageView) view.findViewById(R.id.charm);
			UIUtil.setImageLv(lv, user.getCredit_lv(), R.drawable.lv);
			UIUtil.setImageLv(charm, user.getCharm_lv(), R.drawable.charm);
			ImageView crown = (ImageView) view.findViewById(R.id.crown);
			if(flag_badge==1){
				crown.setImageResource(R.drawable.first);
			}else{
				crown.setImageResource(R.drawable.power_1);	
			}
			break;

		case 1:
			view = inflater.inflate(R.layout.charm_item2, null);
			// Row 1 holds index 1 and, when it exists, index 2.
			user = list.get(position);
			nickname = (TextView) view.findViewById(R.id.nickname1);
			nickname.setText(user.getNickname());
			avatar = (ImageView) view.findViewById(R.id.avatar1);
			layoutParams = avatar.getLayoutParams();
			layoutParams.width=width/2-4;
			layoutParams.height=layoutParams.width;
			avatar.setLayoutParams(layoutParams);
			setAvatar(user, avatar);
			RelativeLayout rel1 = (RelativeLayout) view.findViewById(R.id.rel1);
			rel1.setTag(user);
			rel1.setOnClickListener(clickListener2);
			lv = (ImageView) view.findViewById(R.id.lv1);
			charm = (ImageView) view.findViewById(R.id.charm1);
			UIUtil.setImageLv(lv, user.getCredit_lv(), R.drawable.lv);
			UIUtil.setImageLv(charm, user.getCharm_lv(), R.drawable.charm);
			crown = (ImageView) view.findViewById(R.id.crown1);
			if(flag_badge==1){
				crown.setImageResource(R.drawable.second);
			}else{
				crown.setImageResource(R.drawable.power_2);
			}
			// With only two users the second slot keeps its inflated defaults, with no data or
			// click listener.
			if (position + 1 < list.size()) {

				User user2 = list.get(position + 1);
				nickname = (TextView) view.findViewById(R.id.nickname2);
				nickname.setText(user2.getNickname());
				avatar = (ImageView) view.findViewById(R.id.avatar2);
				// Reuses the first slot's LayoutParams object, so both avatars get the same size.
				avatar.setLayoutParams(layoutParams);
				setAvatar(user2, avatar);
				RelativeLayout rel2 = (RelativeLayout) view.findViewById(R.id.rel2);
				rel2.setTag(user2);
				rel2.setOnClickListener(clickListener2);
				lv = (ImageView) view.findViewById(R.id.lv2);
				charm = (ImageView) view.findViewById(R.id.charm2);
				UIUtil.setImageLv(lv, user2.getCredit_lv(), R.drawable.lv);
				UIUtil.setImageLv(charm, user2.getCharm_lv(), R.drawable.charm);
				crown = (ImageView) view.findViewById(R.id.crown2);
				if(flag_badge==1){
					crown.setImageResource(R.drawable.thrid);
				}else{
					crown.setImageResource(R.drawable.power_3);
				}
			}
			break;

		default:
			view = inflater.inflate(R.layout.charm_item3, null);
			// Row r (r >= 2) starts at list index 3r-3, so row 2 covers 3..5 and row 3 covers
			// 6..8. getCount makes sure this first index always exists.
			int posi=(position-2)*3+3;
			user = list.get(posi);
			nickname = (TextView) view.findViewById(R.id.nickname31);
			nickname.setText(user.getNickname());
			avatar = (ImageView) view.findViewById(R.id.avatar31);
			layoutParams = avatar.getLayoutParams();
			layoutParams.width=width/3-4;
			layoutParams.height=layoutParams.width;
			avatar.setLayoutParams(layoutParams);
			setAvatar(user, avatar);
			RelativeLayout rel31 = (RelativeLayout) view.findViewById(R.id.rel1);
			rel31.setTag(user);
			rel31.setOnClickListener(clickListener2);
			lv = (ImageView) view.findViewById(R.id.lv31);
			charm = (ImageView) view.findViewById(R.id.charm31);
			UIUtil.setImageLv(lv, user.getCredit_lv(), R.drawable.lv);
			UIUtil.setImageLv(charm, user.getCharm_lv(), R.drawable.charm);
			// Empty trailing slots are set INVISIBLE rather than GONE, so they keep their space in
			// the row. Filled slots are set VISIBLE explicitly.
			if (posi+1 < list.size()) {
				view.findViewById(R.id.rel2).setVisibility(View.VISIBLE);
				User user2 = list.get(posi + 1);
				nickname = (TextView) view.findViewById(R.id.nickname32);
				nickname.setText(user2.getNickname());
				avatar = (ImageView) view.findViewById(R.id.avatar32);
				avatar.setLayoutParams(layoutParams);
				setAvatar(user2, avatar);
				RelativeLayout rel32 = (RelativeLayout) view.findViewById(R.id.rel2);
				rel32.setTag(user2);
				rel32.setOnClickListener(clickListener2);
				lv = (ImageView) view.findViewById(R.id.lv32);
				charm = (ImageView) view.findViewById(R.id.charm32);
				UIUtil.setImageLv(lv, user2.getCredit_lv(), R.drawable.lv);
				UIUtil.setImageLv(charm, user2.getCharm_lv(), R.drawable.charm);
			}else{
				view.findViewById(R.id.rel2).setVisibility(View.INVISIBLE);
			}	
			if (posi+2 < list.size()) {
				User user3 = list.get(posi + 2);
				RelativeLayout rel3 = (RelativeLayout) view.findViewById(R.id.rel3);
				view.findViewById(R.id.rel3).setVisibility(View.VISIBLE);
				nickname = (TextView) view.findViewById(R.id.nickname33);
				nickname.setText(user3.getNickname());
				avatar = (ImageView) view.findViewById(R.id.avatar33);
				avatar.setLayoutParams(layoutParams);
				setAvatar(user3, avatar);
				rel3.setTag(user3);
				rel3.setOnClickListener(clickListener2);
				lv = (ImageView) view.findViewById(R.id.lv33);
				charm = (ImageView) view.findViewById(R.id.charm33);
				UIUtil.setImageLv(lv, user3.getCredit_lv(), R.drawable.lv);
				UIUtil.setImageLv(charm, user3.getCharm_lv(), R.drawable.charm);
			}else{
				view.findViewById(R.id.rel3).setVisibility(View.INVISIBLE);
			}
			break;
		}
		return view;
	}

	/**
	 * Loads the user's avatar_large URL into the view through the ImageManager singleton.
	 */
	void setAvatar(User user, ImageView avatar) {
		String url = user.getAvatar_large();
		ImageManager.getInstance().download(url, avatar);
	}

	class ViewHold {
		ImageView avatar;
		TextView nickname;
		ImageView rank;
		ImageView power;
		ImageView crown;
	}
}
