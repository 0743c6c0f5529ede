/*
 * Hosts SettingsFragment in the settings_area container of the settings layout.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.fragment.SettingsFragment;

public class Settings extends PPSBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		SettingsFragment fragment = new SettingsFragment();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.settings_area, fragment);
		// commitAllowingStateLoss commits without throwing if state was already saved, at the risk
		// of the replace being lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
}
