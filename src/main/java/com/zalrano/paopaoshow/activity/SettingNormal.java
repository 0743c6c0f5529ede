package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.UIUtil;

/**
 * General settings: the chat block list (the users the bear bites, "xiongxiong yao"), clearing
 * every chat, and the data-saving mode that HttpUtils reads when not on Wi-Fi.
 */
public class SettingNormal extends BaseActivity implements View.OnClickListener {
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_normal);
		activity = this;
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.set_normal), false, true, false, false);
		ImageView leftButton = (ImageView) views[0];
		leftButton.setOnClickListener(this);

		this.findViewById(R.id.layoutxiongxiong).setOnClickListener(this);
		this.findViewById(R.id.layoutclearchat).setOnClickListener(this);

		CheckBox spareFlowSwitch = (CheckBox) this.findViewById(R.id.checkspareflow);
		// The saved state is set before the listener is attached, so restoring it writes nothing.
		spareFlowSwitch.setChecked(ApplicationSettings.getSpareFlowModle(this));
		spareFlowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ApplicationSettings.setSpareFlowModle(activity, isChecked);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.layoutxiongxiong:
			UIUtil.startActivityForAnim(this, new Intent(this, ChatBlockList.class));
			break;
		case R.id.layoutclearchat:
			// Asks first; OK deletes every conversation and message of this account.
			UIUtil.getCommonDialog(this, getString(R.string.set_normal_clearallchat_tips),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IMApi.cleanImrecord();
							ApplicationSettings.setHasImUnread(false);
							MApplication.getInstance().showMsg(getString(R.string.set_normal_clearallchat_success));
						}
					}).show();
			break;
		default:
			break;
		}
	}
}
