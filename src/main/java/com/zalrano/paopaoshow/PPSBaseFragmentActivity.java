package com.zalrano.paopaoshow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragment screens: registers each with the application's activity stack so that
 * logout and exit close it too. Restart checks and back animations are left to the subclasses.
 */
public class PPSBaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "PPSBaseFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MApplication.getInstance().getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		MApplication.getInstance().getActivityManager().popActivity(this);
		super.onDestroy();
	}
}
