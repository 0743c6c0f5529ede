/*
 * Settings screen for who can see sent photos (everyone, fans only or not public) and a weixin
 * share toggle. The audience choice is kept in ApplicationSettings through getToToss and
 * setToToss, using EditPhotoAcitivity's three constants. Each tap on a row stores the choice, and
 * setDraw then redraws the check marks from the stored value. The checkbox starts from
 * getSharWeixin, and each change is sent to both Api.setShareWeixin and
 * ApplicationSettings.setShareWeixin.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;

/** 设置第二页 ---拍摄页面。*/
public class SetingsPhoto extends BaseActivity implements View.OnClickListener {
	/** 日志标签*/
	protected static final String TAG = "SetingsPhoto";
	/** 发送图片到那里（所有、仅粉丝可见、不公开）*/
	private ImageView all_see_draw, fans_see_draw, fans_no_see_draw;
	/** 分享设置*/
	private CheckBox taren_fenxiang_checkbox;
	/*
	 * (non-Javadoc)
	 * @see com.zalrano.paopaoshow.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_photo);
		// inflate
		all_see_draw = (ImageView) findViewById(R.id.all_see_draw);
		fans_see_draw = (ImageView) findViewById(R.id.fans_see_draw);
		fans_no_see_draw = (ImageView) findViewById(R.id.fans_no_see_draw);
		taren_fenxiang_checkbox = (CheckBox) findViewById(R.id.taren_fenxiang_checkbox);

		// 设置监听
		findViewById(R.id.all_see).setOnClickListener(this);
		findViewById(R.id.fans_see).setOnClickListener(this);
		findViewById(R.id.fans_no_see).setOnClickListener(this);
		findViewById(R.id.left_button).setOnClickListener(this);
		// 前进没用，使不可见
		((TextView) findViewById(R.id.title)).setText(R.string.settings);
		findViewById(R.id.right_button).setVisibility(View.INVISIBLE);

		// 设置对号
		setDraw();

		// 初始化分享到微信的状态
		taren_fenxiang_checkbox.setChecked(ApplicationSettings
				.getSharWeixin());
		// The stored state is applied before the listener is attached, so loading it does not call
		// Api or write it back.
		taren_fenxiang_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						Api.setShareWeixin(arg1);
						ApplicationSettings.setShareWeixin(
								arg1, SetingsPhoto.TAG);
						// arg1 is the new checked state, and the same value has just been sent to
						// Api and stored in ApplicationSettings.
						Log.i(TAG, "000  " + arg1);
					}
				});

	}

	/** 控制3种类型的显示对号(1. 所有，2. 仅粉丝可见，3. 不公开)*/
	private void setDraw() {
		// All three marks are hidden first, then only the one matching the stored value is shown;
		// an unknown stored value leaves all three hidden.
		all_see_draw.setVisibility(View.GONE);
		fans_see_draw.setVisibility(View.GONE);
		fans_no_see_draw.setVisibility(View.GONE);
		switch (ApplicationSettings.getToToss()) 
		{
		case EditPhotoAcitivity.TO_EVERYONE:
			all_see_draw.setVisibility(View.VISIBLE);
			break;
		case EditPhotoAcitivity.TO_FANS:
			fans_see_draw.setVisibility(View.VISIBLE);
			break;
		case EditPhotoAcitivity.NO_TO_FANS:
			fans_no_see_draw.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.all_see:
			ApplicationSettings.setToToss(EditPhotoAcitivity.TO_EVERYONE);
			break;
		case R.id.fans_see:
			ApplicationSettings.setToToss(EditPhotoAcitivity.TO_FANS);
			break;
		case R.id.fans_no_see:
			ApplicationSettings.setToToss(EditPhotoAcitivity.NO_TO_FANS);
			break;
		default:
			break;
		}
		// Runs after every click, including Back and unmatched ids. Because it rereads
		// ApplicationSettings, the marks show the stored choice and not simply the view that was
		// tapped.
		setDraw();
	}
}
