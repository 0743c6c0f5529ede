/*
 * Discovery screen with three entries. Each asks the host NewMainPage to show another fragment and
 * records an event through PB_CYAgent, keyed "sex" with a value from PB_CY_TOOLS. A red dot on the
 * followed-updates entry is shown while ApplicationSettings.hasInbox is true. This is checked on
 * every resume and on each ADD_NEW_FOLLOW_PHOTO_REMIND broadcast received between onResume and
 * onPause. The receiver is registered in onResume and unregistered in onPause. Only clicking that
 * entry hides the dot again.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.UIUtil;

/**
 * 
 * 发现页面
 * 
 */
public class FaxianFragment extends Fragment implements View.OnClickListener{
	private Activity activity;
	private View guanzhudongtai_hongdian;
	protected static final String TAG = "FaxianFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.faxian_fragment, null);
		UIUtil.getHeadButtons(view, activity.getString(R.string.discovery),false,false,false,false);
		
		view.findViewById(R.id.guanzhudongtai_area).setOnClickListener(this);
		view.findViewById(R.id.remen_area).setOnClickListener(this);
		view.findViewById(R.id.zhaoren_area).setOnClickListener(this);
		guanzhudongtai_hongdian = view.findViewById(R.id.guanzhudongtai_hongdian);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ADD_NEW_FOLLOW_PHOTO_REMIND);
		// This registration is paired with unregisterReceiver in onPause, so broadcasts are
		// handled only while the fragment is resumed.
		activity.registerReceiver(receiver, intentFilter);
		
		if(ApplicationSettings.hasInbox()){
			guanzhudongtai_hongdian.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// An exception from unregistering, such as the receiver not being registered, is caught
		// and printed instead of crashing the pause.
		try{
		activity.unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This can only make the dot visible. Hiding it happens in onClick.
	 */
	private void redPoint() {
		if(ApplicationSettings.hasInbox()){
			guanzhudongtai_hongdian.setVisibility(View.VISIBLE);
		}
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if(Constants.ADD_NEW_FOLLOW_PHOTO_REMIND.equals(intent.getAction())){
				redPoint();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The cast requires the host activity to be a NewMainPage; any other host throws
		// ClassCastException on the first click.
		NewMainPage newMainPage = (NewMainPage) activity;
		switch (v.getId()) {
			case R.id.guanzhudongtai_area:{//关注动态
				newMainPage.showFragment(NewMainPage.SHOW_GUANZHUDONGTAI, null);
				// The dot is hidden as soon as the followed-updates entry is opened. It reappears
				// only when hasInbox is true on a later resume or broadcast.
				guanzhudongtai_hongdian.setVisibility(View.GONE);
				
				PB_CYAgent.onEvent(activity, "faxian-Btn_guanzhudongtai","sex",PB_CY_TOOLS.getGenderCYMyUser());
				break;
			}
			case R.id.remen_area:{//热门用户
				newMainPage.showFragment(NewMainPage.SHOW_REMEN, null);
				PB_CYAgent.onEvent(activity, "faxian-Btn_remenyonghu","sex",PB_CY_TOOLS.getGenderCYMyUser());
				break;
			}
			case R.id.zhaoren_area:{//查找用户
				newMainPage.showFragment(NewMainPage.SHOW_ZHAOREN, null);
				PB_CYAgent.onEvent(activity, "faxian-Btn_sousuoyonghu","sex",PB_CY_TOOLS.getGenderCYMyUser());
				break;
			}
		}
	}
}
