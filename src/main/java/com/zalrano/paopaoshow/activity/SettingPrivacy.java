/*
 * Shows the privacy settings screen with three check boxes loaded from ApplicationSettings and a
 * link to the blocked-user list. One shared listener sends each toggle through Api, saving it
 * locally for two of the boxes, while onClick handles back and opens UserList.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

public class SettingPrivacy extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to ApplicationSettings.setShareWeixin along with the new state.
	 */
	protected static final String TAG = "SettingPrivacy";
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_privacy);
		activity = this;
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.set_privacy), false, true, false, false);
		
		ImageView leftButton = (ImageView)views[0];
		leftButton.setOnClickListener(this);
		this.findViewById(R.id.block_list).setOnClickListener(this);
		CheckBox taren_fenxiang_checkbox = (CheckBox) this.findViewById(R.id.taren_fenxiang_checkbox);
		boolean open = ApplicationSettings.getSharWeixin();
		// States are set before the listener is attached, so loading them does not send Api calls.
		taren_fenxiang_checkbox.setChecked(open);
		taren_fenxiang_checkbox.setOnCheckedChangeListener(checkBoxChangeListener);
		
		CheckBox new_notice_switch = (CheckBox) this.findViewById(R.id.checksayhello);
		open = ApplicationSettings.getImHelloState(this);
		new_notice_switch.setChecked(open);
		new_notice_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		CheckBox nearsee_switch = (CheckBox) this.findViewById(R.id.checknearsee);
		open = ApplicationSettings.getNearCanseeState(this);
		nearsee_switch.setChecked(open);
		nearsee_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		Log.i("getSharWeixin", "---  " + ApplicationSettings.getSharWeixin());
	}
	
	CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			switch(view.getId()){
			case R.id.checksayhello:
				// Passes the boolean itself to Api, with no local save in this case.
				Api.setImHello(isChecked);
				break;
			case R.id.checknearsee:
				// Near-see uses the "ON"/"OFF" string form, e.g. unchecking sends "OFF" and stores
				// false.
				String nearCanSee = "ON";
				if(!isChecked)
					nearCanSee = "OFF";
				Api.setNearCanSee(nearCanSee);
				ApplicationSettings.setNearCanseeState(activity,isChecked);
				break;
			case R.id.taren_fenxiang_checkbox:
				Api.setShareWeixin(isChecked);
				ApplicationSettings.setShareWeixin(isChecked,TAG);
				break;
			}
		}
		
	};
	

	@Override
	public void onClick(View view) {
		// Set only in the block_list case; the back button path never uses it.
		Intent intent = null;
		switch(view.getId()){
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.block_list:
			intent = new Intent(this, UserList.class);
			// Passes UserList.BLOCK_USER_LIST under the "flag" key and starts UserList through
			// UIUtil.startActivityForAnim rather than startActivity.
			intent.putExtra("flag", UserList.BLOCK_USER_LIST);
			UIUtil.startActivityForAnim(this, intent);
			break;
		}
	}
}
