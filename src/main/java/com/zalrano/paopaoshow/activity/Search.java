/*
 * Opens a search screen that puts a new FindFriendFragment into the search_layout container. The
 * fragment is added in onCreate through a replace transaction. The class's own fields are not
 * touched in the shown code.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.FindFriendFragment;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.List;

public class Search extends PPSBaseFragmentActivity {
	public static final String TAG = "Search";
	List<User> list;
	PullDownView pullDownView;
	EditText searchEdittext;
	String nickName;
	NearbyAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		FindFriendFragment findFriendFragment = new FindFriendFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace swaps out any fragment already in the container, then commit schedules the
		// change to run on the main thread.
		fragmentTransaction.replace(R.id.search_layout, findFriendFragment);
		fragmentTransaction.commit();
		

	}
}
