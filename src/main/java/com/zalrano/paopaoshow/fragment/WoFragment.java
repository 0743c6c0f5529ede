/*
 * Shows the signed-in user's avatar, id and nickname, and opens the profile page, private photos
 * or settings when one of three areas is tapped. Views are found once in onCreateView, but their
 * contents are refilled from MApplication's user in each onResume, so changes made on other
 * screens show when the user comes back. onClick picks the target screen by the id of the tapped
 * view.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MyPhoto;
import com.zalrano.paopaoshow.activity.Settings;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

/**
 * 用户个人信息fragment
 * 
 */
public class WoFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "WoFragment";
	private Activity activity;
	private TextView ppsId;// 跑跑秀id号
	private ImageView avatar;// 头像
	private TextView userName;// 用户昵称


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that onResume and onClick can read strings and build intents through it.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wo_fragment, null);
		UIUtil.getHeadButtons(view, activity.getString(R.string.wo), false, false, false, false);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		userName = (TextView) view.findViewById(R.id.user_name);
		ppsId = (TextView) view.findViewById(R.id.paopaoid);
		view.findViewById(R.id.user_area).setOnClickListener(this);
		view.findViewById(R.id.private_photo_area).setOnClickListener(this);
		view.findViewById(R.id.settings_area).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "WoFragment...onResume");
		// The user object must be non-null here, because its avatar, id and nickname are read
		// without a check.
		User user = MApplication.getInstance().getMyUser();
		ImageManager.getInstance().download(user.getAvatar(), avatar, null, R.drawable.placehold_avatar);
		// The id is appended directly after the localized label text.
		ppsId.setText(activity.getString(R.string.pps_id2) + user.getId());
		userName.setText(user.getNickname());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_area:// 个人信息主页
			UIUtil.startToOtherMainPage(activity, null, null, null);
			break;
		case R.id.private_photo_area:
			Intent intent = new Intent(activity, MyPhoto.class);
			UIUtil.startActivityForAnim(activity, intent);
			break;
		case R.id.settings_area:
			Intent intent2 = new Intent(activity, Settings.class);
			UIUtil.startActivityForAnim(activity, intent2);
			break;
		}
	}

}
