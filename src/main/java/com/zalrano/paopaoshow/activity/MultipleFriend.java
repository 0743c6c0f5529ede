/*
 * Friend picker screen: it places a MultipleFriendListFragment with checkboxes in fragment_area
 * and hands it onItemCheckBoxChange, which stores the current selection and swaps the header
 * confirm icon. The confirm button turns the selection into user ids and returns them to the
 * caller. The back button and any back press close the screen with a slide animation.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.MultipleFriendListFragment;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class MultipleFriend extends PPSBaseFragmentActivity implements OnClickListener{
	
	ImageView rightButton ;
	private List<User> user_list;
	
	MultipleFriendListFragment.OnItemCheckBoxChange onItemCheckBoxChange = new 
			MultipleFriendListFragment.OnItemCheckBoxChange() {
		
		private static final long serialVersionUID = -5878924210025237210L;

		@Override
		public void onChange(List<User> list) {
			// The ok icon marks a non-empty selection and ok_ an empty one; the stored list is
			// whatever the fragment passes in.
			if(list.size() > 0){
				rightButton.setImageResource(R.drawable.ok);
			}else{
				rightButton.setImageResource(R.drawable.ok_);
			}
			user_list = list;
		}
	}; 

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.multiple_friend);
		View[] views = UIUtil.getHeadButtons(this, 
				getString(R.string.choice_to_user), false, true, true, false);
		ImageView leftButton = (ImageView)views[0];
		
		// Starts empty so that confirming before any checkbox change does nothing.
		user_list = new ArrayList<User>();
		rightButton = (ImageView)views[1];
		rightButton.setImageResource(R.drawable.ok_);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		MultipleFriendListFragment multipleFriendListFragment =
				new MultipleFriendListFragment(onItemCheckBoxChange);
		bundle.putBoolean("is_show_checkbox", true);
		multipleFriendListFragment.setArguments(bundle);
		
		fragmentTransaction.replace(R.id.fragment_area, multipleFriendListFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
			
		case R.id.right_button:
			// With no user selected, confirm leaves the screen open and sets no result.
			if(user_list != null && user_list.size()>0){
				ArrayList<Integer> list = new ArrayList<Integer>();
				for(User user:user_list){
					// Only the ids are returned, in the list's order.
					list.add(user.getId());
				}
				Intent data = new Intent();
				data.putIntegerArrayListExtra("user_list", list);
				// Callers must check result code EditPhotoAcitivity.RESULT_CHOICE_SPECIFIC and read the ids
				// from "user_list".
				setResult(EditPhotoAcitivity.RESULT_CHOICE_SPECIFIC,data);
				// setResult comes before onBackPressed so the result is set before the activity
				// finishes.
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the slide-out replaces the default closing transition.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
}
