/*
 * Hosts the main screen: a base MainFragment plus overlay fragments (received photos, hot users,
 * find friend and a random-photo pager) stacked in one container. showFragment hides the main
 * fragment and adds or reshows an overlay. onBackPressed hides any visible overlay and restores
 * the main fragment; otherwise it pops the back stack or moves the task to the background.
 * onNewIntent and onResume switch the main fragment's bottom-bar tab by passing it a new View that
 * carries the tab's id. When the application needs a restart, onCreate opens Launcher and pops all
 * activities without building the layout.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.fragment.BaobaFragment;
import com.zalrano.paopaoshow.fragment.FindFriendFragment;
import com.zalrano.paopaoshow.fragment.HotUserListFragment;
import com.zalrano.paopaoshow.fragment.MainFragment;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoListFragment;
import com.zalrano.paopaoshow.fragment.SuijiZhaoViewPagerFragment;
import com.zalrano.paopaoshow.fragment.WoFragment;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class NewMainPage extends PPSBaseFragmentActivity {

	private static final String TAG = "NewMainPage";

	/** 显示主页 */
	public static final int SHOW_MAIN = 1;
	/** 显示心情 */
	public static final int SHOW_XINQING = 2;
	/** 显示关注动态 */
	public static final int SHOW_GUANZHUDONGTAI = 3;
	/** 显示热门 */
	public static final int SHOW_REMEN = 4;
	/** 显示找人*/
	public static final int SHOW_ZHAOREN = 5;
	/** 显示设置 */
	public static final int SHOW_SHEZHI = 6;
	/** 显示随即照详情 */
	public static final int SHOW_SUIJI_PHOTO = 7;

	public MainFragment mainFragment;
	private HotUserListFragment hotUserListFragment;
	private ReceivedPhotoListFragment receivedPhotoListFragment;
	private FindFriendFragment findFriendFragment;
	private SuijiZhaoViewPagerFragment suijiZhaoPianListFragment;

	/**
	 * Overlays created by showFragment are added here for onBackPressed to scan. The random-photo
	 * pager is not added; it is undone through the back stack instead.
	 */
	private List<Fragment> fragmentList = null;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In the restart branch, no layout or fragment is set up and fragmentList stays null.
		if(MApplication.getInstance().isNeedRestart()){
			Intent intent = new Intent(NewMainPage.this,Launcher.class);
			startActivity(intent);
			MApplication.getInstance().getActivityManager().popAllActivity();
		}else{
		setContentView(R.layout.new_main_page);
		fragmentList = new ArrayList<Fragment>();
		MApplication.getInstance().getActivityManager().pushActivity(this);

		// MainFragment is the base layer and is kept out of fragmentList, so onBackPressed never
		// hides it. A recreated activity reuses the restored one.
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
		if (mainFragment == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			mainFragment = new MainFragment();
			fragmentTransaction.add(R.id.fragment_content, mainFragment, "MainFragment");
			fragmentTransaction.commit();
		}

		// Analytics events are sent only when a current user exists; gender is "man" when
		// getGender is "M" in any case, otherwise "female".
		User my = MApplication.getInstance().getMyUser();
		if(my != null){
			String gender = "female";
			
			if("M".equalsIgnoreCase(my.getGender())){
				gender = "man";
			}
			//活跃
			PB_CYAgent.onEvent(this, "active", "sex", gender);
			//结果统计
			PB_CYAgent.onEvent(this, "active","fans", my.getFans_count());
			PB_CYAgent.onEvent(this, "active", "focus",my.getFollowees_count());
			PB_CYAgent.onEvent(this, "active", "charm", my.getCharm());
			
			
			//结果分类统计
			PB_CYAgent.onEvent(this, "active","sex","score", gender,my.getCredit());
			PB_CYAgent.onEvent(this, "active","sex","fans", gender, my.getFans_count());
			PB_CYAgent.onEvent(this, "active","sex","focus", gender, my.getFollowees_count());
			PB_CYAgent.onEvent(this, "active","sex", "charm",gender, my.getCharm());
			PB_CYAgent.onEvent(this, "active","sex", "score",gender, my.getCredit());
			
		}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads the flag of the newest intent.
		setIntent(intent);
		Log.i(TAG, "onNewIntent");
		String tab_tag = intent.getStringExtra("tab_tag");
		Log.i(TAG, tab_tag);
		// Only the WoFragment tag triggers a switch: the four overlays are hidden, main is shown,
		// and the wo_maim_bg tab is then selected.
		if (WoFragment.class.getName().equals(tab_tag) && mainFragment != null) {
			Log.i(TAG, "跳转");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			hideMainFragment(fragmentTransaction, receivedPhotoListFragment);
			hideMainFragment(fragmentTransaction, suijiZhaoPianListFragment);

			hideMainFragment(fragmentTransaction, findFriendFragment);
			hideMainFragment(fragmentTransaction, hotUserListFragment);
			fragmentTransaction.show(mainFragment);
			fragmentTransaction.commitAllowingStateLoss();
			
			// A bare View given the id wo_maim_bg is passed to the main fragment's bottom-bar
			// listener, so the tab is chosen by view id alone.
			View vi = new View(this);
			vi.setId(R.id.wo_maim_bg);
			mainFragment.bottomBarClickListener.onClick(vi);

		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the main fragment when it exists.
		if (mainFragment != null) {
			mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume triggers Api.polling, clears the NOTIFI_ID notification and starts
		// BackgroundService.
		Api.polling();
		Api.cleanNotification(Api.NOTIFI_ID);
		
		Intent intent = new Intent(NewMainPage.this, BackgroundService.class);
		startService(intent);
		Log.i(TAG, "intent hash : " + getIntent().hashCode());
		String flag = getIntent().getStringExtra("flag");
		// Flag "IM" selects the message tab 500 ms later. Setting the flag to "" afterwards stops
		// later resumes with the same intent from switching again.
		if ("IM".equals(flag)) {
			Log.i(TAG, "切到消息页面");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					View vi = new View(NewMainPage.this);
					vi.setId(R.id.xiaoxi_main_bg);
					mainFragment.bottomBarClickListener.onClick(vi);
				}
			}, 500);

			getIntent().putExtra("flag", "");
			
		} else {
			Log.i(TAG, "buyongqiehuan");
		}
		
	}

	/**
	 * Every transaction uses the slide animations. SHOW_MAIN, SHOW_XINQING and SHOW_SHEZHI commit
	 * an empty transaction. The three list overlays are created once, then only reshown when
	 * hidden; the received-photo overlay is tagged with BaobaFragment's class name.
	 */
	public synchronized void showFragment(int show_id, Object... objects) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,  
		         R.anim.slide_out_left, 
		         R.anim.slide_in_left, 
		         R.anim.slide_out_right); 
		switch (show_id) {
		case SHOW_MAIN:
			break;
		case SHOW_XINQING:
			break;
		case SHOW_GUANZHUDONGTAI:
			hideMainFragment(fragmentTransaction, mainFragment);
			if (receivedPhotoListFragment == null) {
				receivedPhotoListFragment = new ReceivedPhotoListFragment();
				fragmentList.add(receivedPhotoListFragment);
				fragmentTransaction.add(R.id.fragment_content, receivedPhotoListFragment, BaobaFragment.class.getName());
			} else {
				if (receivedPhotoListFragment.isHidden()) {
					fragmentTransaction.show(receivedPhotoListFragment);
				}
			}
			break;
		case SHOW_REMEN:
			hideMainFragment(fragmentTransaction, mainFragment);
			if (hotUserListFragment == null) {
				Log.i(TAG, "hotUserListFragment is NULL");
				hotUserListFragment = new HotUserListFragment();
				fragmentList.add(hotUserListFragment);
				fragmentTransaction.add(R.id.fragment_content, hotUserListFragment, HotUserListFragment.class.getName());
			} else {
				if (hotUserListFragment.isHidden()) {
					fragmentTransaction.show(hotUserListFragment);
				}
			}
			break;
		case SHOW_ZHAOREN:
			hideMainFragment(fragmentTransaction, mainFragment);
			if (findFriendFragment == null) {
				Log.i(TAG, "findFriendFragment is NULL");
				findFriendFragment = new FindFriendFragment();
				fragmentList.add(findFriendFragment);
				fragmentTransaction.add(R.id.fragment_content, findFriendFragment, FindFriendFragment.class.getName());
			} else {
				if (findFriendFragment.isHidden()) {
					fragmentTransaction.show(findFriendFragment);
				}
			}
			// init runs on every SHOW_ZHAOREN, whether the fragment was just created or reused.
			findFriendFragment.init();
			break;
		case SHOW_SHEZHI:
			break;
		case SHOW_SUIJI_PHOTO:
			// A new pager is created each time and expects objects[0] as the list and objects[1]
			// as an Integer position. Because it goes on the back stack, popping it also reverses
			// this transaction's hide of the main fragment.
			hideMainFragment(fragmentTransaction, mainFragment);
			Log.i(TAG, "suijiZhaoPianListFragment is NULL");
			suijiZhaoPianListFragment = new SuijiZhaoViewPagerFragment();
			suijiZhaoPianListFragment.setList((List) objects[0]);
			suijiZhaoPianListFragment.setPosition((Integer) objects[1]);
			fragmentTransaction.add(R.id.fragment_content, suijiZhaoPianListFragment,
					SuijiZhaoViewPagerFragment.class.getName());
			fragmentTransaction.addToBackStack(null);
			break;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * A null fragment is skipped, so overlays that were never created are ignored.
	 */
	private void hideMainFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
		if (fragment != null) {
			fragmentTransaction.hide(fragment);
		}
	}

	@Override
	public void onBackPressed() {
		boolean isMainShow = true;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Every visible overlay is hidden with the reverse slide animation.
		for (Fragment f : fragmentList) {
			if (f.isVisible()) {
				isMainShow  = false;
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						 R.anim.slide_out_right); 
				fragmentTransaction.hide(f);
			}
		}
	
		// If an overlay was hidden, main is reshown. Otherwise back pops the back stack, or moves
		// the task to the background (moveTaskToBack(true)) when the stack is empty.
		if (!isMainShow) {
			fragmentTransaction.show(mainFragment).commitAllowingStateLoss();
		} else {
			fragmentTransaction.commitAllowingStateLoss();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				super.onBackPressed();
			} else {
				moveTaskToBack(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
