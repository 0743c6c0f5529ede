/*
 * Hosts a MultipleFriendListFragment in the im2friend_layout container and passes it the argument
 * to_flag set to 1. FriendList builds the same fragment without any arguments.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.fragment.MultipleFriendListFragment;

/**
 * 好友列表界面
 *
 */
public class IM2Friend extends PPSBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im2friend);

		MultipleFriendListFragment multipleFriendListFragment;

		multipleFriendListFragment = new MultipleFriendListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("to_flag", 1);
		// The arguments are attached before the transaction commits, so the fragment already has
		// them when it is created and added.
		multipleFriendListFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.im2friend_layout,
				multipleFriendListFragment);
		fragmentTransaction.commit();
	}
}
