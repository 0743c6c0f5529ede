/*
 * Shows the friend list screen by placing a new MultipleFriendListFragment, built without
 * arguments, into the friend_list_fream container of the friend_list layout during onCreate.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.fragment.MultipleFriendListFragment;

public class FriendList extends PPSBaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		
		Fragment fragment = new MultipleFriendListFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace drops any fragment already in the container, and setContentView must run first
		// so that the container exists.
		fragmentTransaction.replace(R.id.friend_list_fream, fragment);
		fragmentTransaction.commit();
	}
}
