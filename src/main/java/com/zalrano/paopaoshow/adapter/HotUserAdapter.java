/*
 * Lays out a user list as a grid with three users per list row, so row p shows users 3p, 3p+1 and
 * 3p+2. getCount turns the user count into a row count, and getView binds each slot, hiding slots
 * that fall past the end of the list. Each bound slot stores its User as the tag of its layout,
 * and the shared click listener reads that tag back to open the user's page and record an
 * analytics event. The context passed in is cast to Activity both when binding and when clicking,
 * so it must be one.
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
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.List;

public class HotUserAdapter extends BaseAdapter{

	/**
	 * Holds the views of one inflated row, kept as the row view's tag so recycled rows skip the
	 * findViewById lookups; the suffixes 31, 32 and 33 mark the first, second and third slot.
	 */
	class ViewHold{
		RelativeLayout rel31;
		ImageView avatar31;
		ImageView lv31;
		TextView nickname31;
		ImageView charm31;
		
		RelativeLayout rel32;
		ImageView avatar32;
		ImageView lv32;
		TextView nickname32;
		ImageView charm32;
		
		RelativeLayout rel33;
		ImageView avatar33;
		ImageView lv33;
		TextView nickname33;
		ImageView charm33;
		
		ImageView crown31;
		ImageView crown32;
		ImageView crown33;
	}
	
	private LayoutInflater inflater;
	private List<User> list;
	private Context context;
	
	public HotUserAdapter(Context context, List<User> list){
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 users give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, the last holding a single
		// user; an empty list gives 0 rows.
		return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; the users of a row are reached through the slot tags set in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		if(convertView == null){
			hold = new ViewHold();
			convertView = inflater.inflate(R.layout.charm_item3, null);
			hold.avatar31 = (ImageView) convertView.findViewById(R.id.avatar31);
			hold.nickname31 = (TextView) convertView.findViewById(R.id.nickname31);
			hold.rel31 = (RelativeLayout) convertView.findViewById(R.id.rel31);
			hold.lv31 = (ImageView) convertView.findViewById(R.id.lv31);
			hold.charm31 = (ImageView) convertView.findViewById(R.id.charm31);

			hold.nickname32 = (TextView) convertView.findViewById(R.id.nickname32);
			hold.avatar32 = (ImageView) convertView.findViewById(R.id.avatar32);
			hold.charm32  = (ImageView) convertView.findViewById(R.id.charm32);
			hold.lv32 = (ImageView) convertView.findViewById(R.id.lv32);
			hold.rel32 = (RelativeLayout) convertView.findViewById(R.id.rel32);

			hold.nickname33 = (TextView) convertView.findViewById(R.id.nickname33);
			hold.avatar33 = (ImageView) convertView.findViewById(R.id.avatar33);
			hold.lv33 = (ImageView) convertView.findViewById(R.id.lv33);
			hold.charm33 = (ImageView) convertView.findViewById(R.id.charm33);
			hold.rel33 = (RelativeLayout) convertView.findViewById(R.id.rel33);
			
			hold.crown31 = (ImageView) convertView.findViewById(R.id.crown31);
			hold.crown32 = (ImageView) convertView.findViewById(R.id.crown32);
			hold.crown33 = (ImageView) convertView.findViewById(R.id.crown33);

			
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		
		// Screen width taken from index 0 of the display array; with a width of 1080, each avatar
		// becomes 1080/3-4 = 356 pixels on both sides.
		final int sW = UIUtil.getDisplay((Activity) context)[0];
		int index = position * 3;
		User u = list.get(index);
		hold.nickname31.setText(u.getNickname());
		// This same LayoutParams object is later given to the second and third avatars as well, so
		// all three share one square size.
		ViewGroup.LayoutParams params = hold.avatar31.getLayoutParams();
		params.width = sW/3-4;
		params.height = params.width;
		hold.avatar31.setLayoutParams(params);
		setAvatar(u, hold.avatar31);
		
		// The slot's User is stored as its tag so clickListener2 can tell which user was tapped.
		hold.rel31.setTag(u);
		hold.rel31.setOnClickListener(clickListener2);

		UIUtil.setImageOverlay(hold.lv31, u.getCredit_lv(), R.drawable.main_lv_bg, 0);
		UIUtil.setImageOverlay(hold.charm31, u.getCharm_lv(), R.drawable.main_charm_bg, 1);

		// The crown shows only on row 0, the first three users in list order; other rows set GONE
		// explicitly because a recycled row may still show it.
		if(position==0)
			hold.crown31.setVisibility(View.VISIBLE);
		else
			hold.crown31.setVisibility(View.GONE);

		// The second and third slots are filled only if the list reaches that index; with 7 users,
		// row 2 starts at index 6, so 7 < 7 fails and slot two is hidden.
		if(index+1<list.size()){
			hold.rel32.setVisibility(View.VISIBLE);
			u = list.get(index+1);
			hold.nickname32.setText(u.getNickname());
			hold.avatar32.setLayoutParams(params);
			setAvatar(u, hold.avatar32);
			
			
			hold.rel32.setTag(u);
			hold.rel32.setOnClickListener(clickListener2);
			UIUtil.setImageOverlay(hold.lv32, u.getCredit_lv(), R.drawable.main_lv_bg, 0);
			UIUtil.setImageOverlay(hold.charm32, u.getCharm_lv(), R.drawable.main_charm_bg, 1);
			if(position==0)
				hold.crown32.setVisibility(View.VISIBLE);
			else
				hold.crown32.setVisibility(View.GONE);
		}else{
			// INVISIBLE rather than GONE, so the empty slot still takes up its space in the row
			// layout.
			hold.rel32.setVisibility(View.INVISIBLE);
		}
		
		if(index+2<list.size()){
			u = list.get(index+2);
			hold.rel33.setVisibility(View.VISIBLE);
			hold.nickname33.setText(u.getNickname());
			hold.avatar33.setLayoutParams(params);
			setAvatar(u, hold.avatar33);
			
			
			hold.rel33.setTag(u);
			hold.rel33.setOnClickListener(clickListener2);
			UIUtil.setImageOverlay(hold.lv33, u.getCredit_lv(), R.drawable.main_lv_bg, 0);
			UIUtil.setImageOverlay(hold.charm33, u.getCharm_lv(), R.drawable.main_charm_bg, 1);

			if(position==0)
				hold.crown33.setVisibility(View.VISIBLE);
			else
				hold.crown33.setVisibility(View.GONE);
		}else{
			hold.rel33.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	void setAvatar(User u,ImageView avatar){
		String url = u.getAvatar();
		ImageManager.getInstance().download(url,avatar);
	}
	
	public int flag_badge = 1;
	
	View.OnClickListener clickListener2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Reads the User set as tag in getView; after opening that user's page, the event
			// records the current user's gender and the tapped user's gender.
			User f = (User) v.getTag();
			UIUtil.startToOtherMainPage(context, f, null,null);
			PB_CYAgent.onEvent((Activity) context,
					"faxian-remenyonghu-Btn_liebiao",
					"sex","manfemale",
					PB_CY_TOOLS.getGenderCYMyUser(),
					PB_CY_TOOLS.getGenderCY(f.getGender()));
		}		
	};
}
