package com.zalrano.paopaoshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.cy.PB_CYAgent;

/**
 * Base of the plain screens: registers each with the application's activity stack, goes back
 * through Launcher when the process was restarted, and slides back on the back key.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same protocol as BaseFragmentActivity: on a restart the launcher is started and earlier
		// activities are popped; this one still pushes itself.
		if (MApplication.getInstance().isNeedRestart()) {
			Intent intent = new Intent(this, Launcher.class);
			startActivity(intent);
			MApplication.getInstance().getActivityManager().popAllActivity();
		}
		MApplication.getInstance().getActivityManager().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PB_CYAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PB_CYAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		MApplication.getInstance().getActivityManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MApplication.getInstance().getActivityManager().popActivity(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Hides the soft keyboard of the focused view, if it is showing.
	 */
	protected void closeSoftInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
