/*
 * Shows the notification settings screen: six check boxes are each loaded from
 * ApplicationSettings, and each later toggle is sent to the server through Api as an "ON"/"OFF"
 * string and also saved locally. One shared listener dispatches on the view id, and the header's
 * back button returns through onBackPressed.
 */
package com.zalrano.paopaoshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.UIUtil;

public class SettingNotice extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate so the anonymous listener can pass the activity to the
	 * ApplicationSettings setters; it is assigned before any listener is attached.
	 */
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notice);
		activity = this;
		// The first returned header view is used as the back button; onClick matches it by
		// R.id.left_button.
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.set_newnodify), false, true, false, false);
		ImageView leftButton = (ImageView)views[0];
		leftButton.setOnClickListener(this);
		
		// Unlike the other getters, this one is read without the activity context.
		boolean pushNoDetail = ApplicationSettings.getPushNoDetailState();
		CheckBox new_notice_switch = (CheckBox) this.findViewById(R.id.checkdetail);
		// The saved state is applied before the listener is attached, so restoring it does not
		// trigger an Api call or rewrite the setting.
		new_notice_switch.setChecked(pushNoDetail);
		new_notice_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		boolean open = ApplicationSettings.getNoticeSoundState(this);
		CheckBox new_sound_switch = (CheckBox) this.findViewById(R.id.checksound);
		new_sound_switch.setChecked(open);
		new_sound_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		open = ApplicationSettings.getNoticeShakeState(this);
		CheckBox new_move_switch = (CheckBox) this.findViewById(R.id.checkmove);
		new_move_switch.setChecked(open);
		new_move_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		open = ApplicationSettings.getPushChatState(this);
		CheckBox new_chat_switch = (CheckBox) this.findViewById(R.id.checkchat);
		new_chat_switch.setChecked(open);
		new_chat_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		open = ApplicationSettings.getPushCommentState(this);
		CheckBox new_comment_switch = (CheckBox) this.findViewById(R.id.checkcomment);
		new_comment_switch.setChecked(open);
		new_comment_switch.setOnCheckedChangeListener(checkBoxChangeListener);
		
		open = ApplicationSettings.getPushHelloState(this);
		CheckBox new_hello_switch = (CheckBox) this.findViewById(R.id.checkhello);
		new_hello_switch.setChecked(open);
		new_hello_switch.setOnCheckedChangeListener(checkBoxChangeListener);
	}
	
	/**
	 * Shows the five option rows and the tip text, leaving the detail row as laid out; the check
	 * boxes keep their states.
	 */
	public void ShowAllCheckBox(){
		this.findViewById(R.id.layoutsound).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layoutmove).setVisibility(View.VISIBLE);
		this.findViewById(R.id.textsmtips).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layoutcomment).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layouthello).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layoutchat).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses INVISIBLE, not GONE, so the hidden rows still take their space in the layout.
	 */
	public void HiddenAllCheckBox(){
		this.findViewById(R.id.layoutsound).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.layoutmove).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.textsmtips).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.layoutcomment).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.layouthello).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.layoutchat).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Created as a field initializer, so it already exists when onCreate attaches it to the boxes.
	 */
	CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			switch(view.getId()){
			case R.id.checkdetail:
				// Each case maps the new state to "ON" or "OFF" for Api and stores the boolean
				// locally; e.g. unchecking checksound sends setPushSound("OFF") and saves false
				// via setNoticeSoundState.
				String pushdetail = "ON";
				if(!isChecked)
					pushdetail = "OFF";
				Api.setPushChatNoDetail(pushdetail);
				ApplicationSettings.setPushNoDetailState(activity,isChecked);
				break;
			case R.id.checksound:
				String pushsound = "ON";
				if(!isChecked)
					pushsound = "OFF";
				Api.setPushSound(pushsound);
				ApplicationSettings.setNoticeSoundState(activity,isChecked);
				break;
			case R.id.checkmove:
				String pushmove = "ON";
				if(!isChecked)
					pushmove = "OFF";
				Api.setPushVibration(pushmove);
				ApplicationSettings.setNoticeShakeState(activity,isChecked);
				break;
			case R.id.checkchat:
				String pushchat = "ON";
				if(!isChecked)
					pushchat = "OFF";
				Api.setPushChat(pushchat);
				ApplicationSettings.setPushChatState(activity,isChecked);
				break;
			case R.id.checkcomment:
				String pushcomment = "ON";
				if(!isChecked)
					pushcomment = "OFF";
				Api.setPushComment(pushcomment);
				ApplicationSettings.setPushCommentState(activity,isChecked);
				break;
			case R.id.checkhello:
				String pushhello = "ON";
				if(!isChecked)
					pushhello = "OFF";
				Api.setPushHello(pushhello);
				ApplicationSettings.setPushHelloState(activity,isChecked);
				break;
			}
		}
		
	};

	@Override
	public void onClick(View view) {
		// Only the header back button is handled; any other id falls through with no action.
		switch(view.getId()){
		case R.id.left_button:
			this.onBackPressed();
			break;
		}
	}
	

}
