/*
 * Edits the auto-pick settings: an on/off switch, a count picked on a wheel of 1 to 20, and a time
 * picked in a 24-hour TimePickerDialog. Each committed change is first saved to
 * ApplicationSettings and then sent with sendSettings, which reads the switch state back from
 * those settings. initView shows or hides the count and time rows to match the switch.
 */
package com.zalrano.paopaoshow.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.CommonUtils;
import com.zalrano.paopaoshow.utils.TimeUtils;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AutoPick extends BaseActivity implements OnClickListener{

	CheckBox auto_pick_switch;
	TextView pick_num, pick_time;
	View pick_num_select;
	/**
	 * Item index i shows the value i+1, so a stored count N maps to wheel item N-1.
	 */
	String[] pick_num_arr = new String[]{"1","2","3","4","5",
			"6","7","8","9","10",
			"11", "12", "13", "14", "15","16", "17", "18", "19", "20"};
	/**
	 * Holds the count the wheel currently shows. It is written to the label and settings only when
	 * time_ok is pressed, so scrolling alone changes nothing.
	 */
	String pick_num_str;
	RelativeLayout rel1, rel2, rel3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autopick);
		
		View[] heads =UIUtil.getHeadButtons(this, getString(R.string.auto_pick), false, true, false, false);
        ImageView left = (ImageView) heads[0];
        left.setImageResource(R.drawable.back);
        left.setOnClickListener(this);
        
		pick_num = (TextView) findViewById(R.id.pick_num);
		pick_num.setOnClickListener(this);
		pick_time = (TextView) findViewById(R.id.pick_time);
		pick_time.setOnClickListener(this);
		auto_pick_switch = (CheckBox) findViewById(R.id.auto_pick_switch);
		// The stored state is applied before the listener is attached, so this setChecked does not
		// call sendSettings on screen open.
		auto_pick_switch.setChecked(ApplicationSettings.isAutoPick());
		auto_pick_switch.setOnCheckedChangeListener(onCheckedChangeListener);
		
		rel1 = (RelativeLayout) findViewById(R.id.rel1);
		rel2 = (RelativeLayout) findViewById(R.id.rel2);
		rel3 = (RelativeLayout) findViewById(R.id.rel3);
		
		//设置按钮
		findViewById(R.id.time_ok).setOnClickListener(this);
		
		// initView needs rel1, rel2 and rel3, so it runs only after they are looked up.
		initView(ApplicationSettings.isAutoPick());
		
		pick_num.setText(ApplicationSettings.getAutoPickNum());
		pick_num_str = ApplicationSettings.getAutoPickNum();
		
		pick_time.setText(ApplicationSettings.getAtoPickTime());
		
		pick_num_select = findViewById(R.id.pick_num_select);
		// wheel
		WheelView country = (WheelView) findViewById(R.id.country);
		country.setVisibleItems(5);
		WheelAdapter<String> adapter = new WheelAdapter<String>(this, pick_num_arr);
		country.setViewAdapter(adapter);
		// The stored count is parsed and lowered by one to get the index, for example "5" gives
		// item 4. A non-numeric stored value makes Integer.valueOf throw.
		country.setCurrentItem(Integer.valueOf(ApplicationSettings.getAutoPickNum())-1);
		country.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the index back to a count, for example index 0 gives "1" and index 19
				// gives "20".
				pick_num_str = (newValue+1)+"";;
			}
		});
		TextView remind = (TextView) findViewById(R.id.remind);
		remind.setText(getString(R.string.auto_pick_num));
	}

	OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Saving comes first because sendSettings decides between the real values and "0" by
			// reading isAutoPick from settings.
			ApplicationSettings.setIsAutoPick(isChecked);
			initView(isChecked);
			sendSettings();
		}
	};
	
	private void initView(boolean isChecked ){
		if(isChecked) {
			// When on, rel1 takes the top-of-group background and the count and time rows appear.
			// When off, rel1 uses the single-item background and both rows are removed from
			// layout.
			rel1.setBackgroundResource(R.drawable.list_item_top);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.VISIBLE);
		}else {
			rel1.setBackgroundResource(R.drawable.list_item);
			rel2.setVisibility(View.GONE);
			rel3.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_num:
			// Opens the wheel panel. Pressing time_ok hides it again.
			pick_num_select.setVisibility(View.VISIBLE);
			break;
			
		case R.id.pick_time:
			showTimePick();
			break;
		case R.id.left_button:
            onBackPressed();
            break;
		case R.id.time_ok:
			//---发送请求
			pick_num.setText(pick_num_str);
			ApplicationSettings.setAutoPickNum(pick_num_str);
			pick_num_select.setVisibility(View.GONE);
			sendSettings();
			break;
		default:
			break;
		}
	}
	
	private class WheelAdapter<T> extends ArrayWheelAdapter<T>{

		public WheelAdapter(Context context, T[] items) {
			super(context, items);
		}
		 @Override
		 protected void configureTextView(TextView view) {
			super.configureTextView(view);
			 view.setGravity(Gravity.LEFT);
			 view.setTextSize(20);
			 int padding = CommonUtils.dip2px(context, 10);
			 view.setPadding(padding, padding, padding, padding);
		 }
	}
	
	TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String time;
				// Only the minute is zero-padded: 7 and 5 give "7:05", 14 and 30 give "14:30". The
				// hour keeps one digit when below 10.
				if(minute < 10) {
					time = hourOfDay+":0"+minute;
				}else {
					time = hourOfDay+":"+minute;
				}
				pick_time.setText(time);
				ApplicationSettings.setAutoPickTime(time);
				sendSettings();
		}
	};
	
	public void showTimePick() {
		// The stored time is parsed with the "HH:mm" pattern so the dialog opens at the saved hour
		// and minute.
		Date date = TimeUtils.StringToDate(ApplicationSettings.getAtoPickTime(), "HH:mm");
		TimePickerDialog dialog = new TimePickerDialog(this, listener, date.getHours(), date.getMinutes(), true);
		dialog.show();
	}
	
	public void sendSettings() {
		// When on, the displayed count and time texts are sent. When off, "0" and a null time are
		// sent.
		if(ApplicationSettings.isAutoPick()) {
			Api.setAutoPick(pick_num.getText().toString(), pick_time.getText().toString());
		}else {
			Api.setAutoPick("0", null);
		}
	}
}
