/*
 * Hosts a NewUserFragment for the user passed under USER_KEY and forwards the "from" and "CY_Tag"
 * extras as the fragment's arguments. The fragment is first looked up by tag, so after recreation
 * the one restored by the FragmentManager is reused rather than a second one being added. Activity
 * results are passed on to the fragment.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.NewUserFragment;

public class UserPage extends PPSBaseFragmentActivity {
	
	NewUserFragment newMainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othermainpage);
		
		User user =(User) getIntent().getSerializableExtra(Constants.USER_KEY);
		String from = getIntent().getStringExtra("from");
		String CY_Tag = getIntent().getStringExtra("CY_Tag");
		
		newMainFragment = (NewUserFragment) getSupportFragmentManager()
				.findFragmentByTag("NewUserFragment");
		// Returning early avoids creating a duplicate fragment when one already exists, for
		// example after rotation.
		if (newMainFragment != null) {
			return;
		}
		newMainFragment = new NewUserFragment();
		Bundle mBundle=new Bundle();
        mBundle.putSerializable(Constants.USER_KEY, user);
        mBundle.putString("from", from);
        mBundle.putString("CY_Tag", CY_Tag);
        newMainFragment.setArguments(mBundle);
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = supportFragmentManager
				.beginTransaction();
		beginTransaction.setCustomAnimations(0, 0,R.anim.slide_in_left,
				R.anim.slide_out_right);
		beginTransaction.add(R.id.othermainfragment, newMainFragment, "NewUserFragment");
		// commitAllowingStateLoss lets the add proceed even if state has already been saved.
		beginTransaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (newMainFragment!=null) {
			newMainFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
