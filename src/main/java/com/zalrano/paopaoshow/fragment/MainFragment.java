/*
 * Hosts a bottom tab bar that swaps child fragments in one container, plus a button that opens the
 * photo upload screen. On view creation it builds a loading dialog, adds the first tab's fragment,
 * and starts a background task that stores any missing mutual-friend records locally. The dialog
 * is shown only when the stored list is empty. Each tab click builds one child transaction that
 * hides the other tabs and shows or lazily adds the chosen fragment. Red-dot badges are
 * recalculated from ApplicationSettings flags on resume, when this fragment is unhidden, and when
 * matching broadcasts arrive while it is resumed.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.UpLoadBgTransfer;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserBatchInfoResponse;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.FriendsApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainFragment extends Fragment {
	
	/**
	 * Badges over the message, discovery and "wo" tabs; the set...RedPointRemind methods toggle
	 * them, and tapping their tab hides them.
	 */
	private ImageView simizhao_imageview,xiaoxi_red_point,//
	faixian_red_point,wo_red_point;
	private TextView simizhao_textview,xiaoxi_textview,faxian_textview,wo_textview;
	/**
	 * Child fragments are created lazily the first time their tab is chosen, the first one in
	 * initView. After that they are only shown or hidden, so each keeps its state across tab
	 * switches.
	 */
	private XunzhaozhaopianFragment xunzhaozhaopian;
	private XiaoxiFragment xiaoxiFragment;
	private FaxianFragment faxianFragment;
	private NewUserFragment userFragment;
	private ImageView xiaoxi_imageview, faxian_imageview, wo_imageview;
	/**
	 * View id of the selected tab, which againClick compares against to detect a repeat tap. The
	 * upload button never changes it.
	 */
	private int indicate_flag;
	private Activity activity;
	/**
	 * Static, so one listener is shared by every MainFragment instance. It is set through
	 * setRefreshOnAgainClick, called only from againClick, and may be null.
	 */
	private static RefreshOnAgainClick refreshOnAgainClick;
	private Handler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created on the UI thread so ObtainFriendList can post the dialog show back to it from
		// its background thread.
		View view = inflater.inflate(R.layout.main_fragment, null);
		handler = new Handler();
		initView(view);
		// Runs each time the view is created, so recreating the view repeats the friend sync.
		new ObtainFriendList().execute();
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(userFragment != null){
			// Results are forwarded only to the "wo" tab fragment, and only once it has been
			// created.
			userFragment.onActivityResult(requestCode, resultCode, data);
			
		}
		
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again it sends a "clean_time_photo" broadcast and refreshes all
		// three badges from the stored flags.
		if(!hidden){
			Intent intent = new Intent();
			intent.setAction("clean_time_photo");
			activity.sendBroadcast(intent);
			setXiaoxiRedPointRemind();
			setFaxianRedPointRemind();
			setWoRedPointRemind();
		}
	}
	
	
	/**
	 * Package-private so ObtainFriendList can show and dismiss it.
	 */
	ProgressDialog watingDialog ;
	private void initView(View view) {
		watingDialog = new ProgressDialog(activity);  
		watingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条  
		watingDialog.setMessage(getString(R.string.loading_friends));// 设置提示信息  
		watingDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确  
		watingDialog.setCancelable(false);// 设置是否可以通过点击Back键取消  
		// With setCancelable(false), Back does not dismiss the dialog, so releasing Back is
		// forwarded to activity.onBackPressed. Returning false leaves default key handling in
		// place.
		watingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					activity.onBackPressed();
					return false;
				}else
					return false;
			}
		});
		simizhao_imageview = (ImageView) view.findViewById(R.id.simizhao_imageview);
		xiaoxi_red_point = (ImageView) view.findViewById(R.id.xiaoxi_red_point);
		faixian_red_point = (ImageView) view.findViewById(R.id.faixian_red_point);
		wo_red_point = (ImageView) view.findViewById(R.id.wo_red_point);
		xiaoxi_imageview = (ImageView) view.findViewById(R.id.xiaoxi_imageview);
		faxian_imageview = (ImageView) view.findViewById(R.id.faxian_imageview);
		wo_imageview = (ImageView) view.findViewById(R.id.wo_imageview);
		simizhao_textview = (TextView) view.findViewById(R.id.simizhao_textview);
		xiaoxi_textview = (TextView) view.findViewById(R.id.xiaoxi_textview);
		faxian_textview = (TextView) view.findViewById(R.id.faxian_textview);
		wo_textview = (TextView) view.findViewById(R.id.wo_textview);
		view.findViewById(R.id.simizhao_main_bg).setOnClickListener(bottomBarClickListener);
		view.findViewById(R.id.xiaoxi_main_bg).setOnClickListener(bottomBarClickListener);
		view.findViewById(R.id.paozhaopian_maim_bg).setOnClickListener(bottomBarClickListener);
		view.findViewById(R.id.faxian_maim_bg).setOnClickListener(bottomBarClickListener);
		view.findViewById(R.id.wo_maim_bg).setOnClickListener(bottomBarClickListener);
		// Only the first tab's fragment is added at startup. indicate_flag is set to match, so the
		// first tap on that tab counts as a repeat tap.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		xunzhaozhaopian = new XunzhaozhaopianFragment();
		fragmentTransaction.add(R.id.fragment_content_main, xunzhaozhaopian);
		fragmentTransaction.commitAllowingStateLoss();
		indicate_flag = R.id.simizhao_main_bg;
	}
	
	/**
	 * doInBackground always returns null, so the result is unused; onPostExecute only dismisses
	 * the dialog.
	 */
	class ObtainFriendList extends AsyncTask<Void,Void,List<User>>{
		List<User> list;
		@Override
		protected List<User> doInBackground(Void... params) {
			list = FriendsApi.getMutualPowderListForDataBase();
			// The spinner is posted through the handler because doInBackground runs off the UI
			// thread.
			if(list == null || list.size() < 1){
				handler.post(new Runnable() {
					@Override
					public void run() {
						watingDialog.show();
					}
				});
			}
			try{
				// Collects the friend ids from the login response, then drops ids already stored
				// locally, leaving only missing ones. Example: login friends [3,5,8] and stored
				// users 5 and 9 leave [3,8]. If list is null, userIds stays empty and nothing is
				// fetched.
				List<Integer> userIds = new ArrayList<Integer>();
				if(list != null && userIds != null){
					for(Integer in : MApplication.getInstance().getLoginResponse().getData().getFriends()) {
						userIds.add(in);
					}
					for(User user : list){
						if(userIds.contains(user.getId())){
							// Boxing to Integer makes this remove by value; a plain int would call
							// remove(int index).
							userIds.remove(new Integer(user.getId()));
						}
					}
				}
				if(userIds != null && userIds.size()>0){
					// Missing ids are fetched in one batch, and each returned user is inserted or
					// updated as a mutual friend. A null response or null map writes nothing.
					UserBatchInfoResponse batchInfoResponse = Api.getUserBatchInfo(userIds, 0);
					Map<Integer,User> map = null;
					if(batchInfoResponse != null){
						map = batchInfoResponse.getData();
					}
					Set<Integer> set = null;
					if(map!= null){
						set = map.keySet();
					}
					if(set!=null){
						for (Integer user_id : set) {
							FriendsApi.inserOrUpdate(map.get(user_id), FriendsApi.USER_TYPE_MUTU_);
						}
					}
				}
			}catch(Exception e){
				// Any exception, such as from null login data, is printed and swallowed, and
				// onPostExecute still dismisses the dialog.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			if(watingDialog != null){
				try{
					// Errors from dismiss are printed and ignored.
					watingDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	public View.OnClickListener bottomBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The upload button opens an activity instead of switching tabs, so the current tab
			// keeps its highlighted icons.
			if(v.getId() != R.id.paozhaopian_maim_bg)
				initButtonRes();
			// Hides and the show or add from one click are committed together at the end, allowing
			// state loss.
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			switch (v.getId()) {
			case R.id.simizhao_main_bg:
				simizhao_imageview.setImageResource(R.drawable.simizhao_main_click);
				simizhao_textview.setTextColor(0xFFFF4E4E);
				hideFragment(userFragment,fragmentTransaction);
				hideFragment(faxianFragment, fragmentTransaction);
				hideFragment(xiaoxiFragment, fragmentTransaction);
				// Called before indicate_flag is updated, so it compares against the previously
				// selected tab. The discovery tab case never calls it.
				againClick(v.getId());
				// A repeat tap while the photo fragment is visible asks it to shakePhoto.
				if(xunzhaozhaopian != null && !xunzhaozhaopian.isHidden()){
					xunzhaozhaopian.shakePhoto();
				}
				if( xunzhaozhaopian !=null && xunzhaozhaopian.isHidden() ){
					fragmentTransaction.show(xunzhaozhaopian);
				}else if(xunzhaozhaopian == null){
					xunzhaozhaopian = new XunzhaozhaopianFragment();
					fragmentTransaction.add(R.id.fragment_content_main, xunzhaozhaopian);
				}
				indicate_flag = v.getId();
				break;
			case R.id.xiaoxi_main_bg:
				// Opening messages clears the stored new-message flag and hides its badge.
				ApplicationSettings.setHasNewXiaoxi(false);
				xiaoxi_imageview.setImageResource(R.drawable.xiaoxi_main_click);
				xiaoxi_textview.setTextColor(0xFFFF4E4E);
				hideFragment(userFragment,fragmentTransaction);
				hideFragment(faxianFragment, fragmentTransaction);
				hideFragment(xunzhaozhaopian, fragmentTransaction);
				xiaoxi_red_point.setVisibility(View.GONE);
				againClick(v.getId());
				if(xiaoxiFragment != null && xiaoxiFragment.isHidden()){
					fragmentTransaction.show(xiaoxiFragment);
				}else if(xiaoxiFragment == null){
					xiaoxiFragment = new XiaoxiFragment();
					fragmentTransaction.add(R.id.fragment_content_main, xiaoxiFragment);
				}
				indicate_flag = v.getId();
				PB_CYAgent.onEvent(activity, "Btn_xiaoxi",
						           "sex", PB_CY_TOOLS.getGenderCYMyUser());
				break;
			case R.id.paozhaopian_maim_bg:
				//跳到图片选择与拍照界面
				Intent intent = new Intent(activity, UpLoadBgTransfer.class);
				intent.putExtra("up_to", 1001);
				// The upload screen opens only when external storage is mounted and
				// FileUtil.getSDFreeSize() returns at least 1; otherwise a message is shown. The
				// event is logged either way.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && FileUtil.getSDFreeSize()>=1){//sd卡可用
					activity.startActivity(intent);
				}else{
					MApplication.getInstance().showMsg("SD卡空间不足");
				}
				
				PB_CYAgent.onEvent(activity, "Btn_paizhaopian",
                        "sex", PB_CY_TOOLS.getGenderCYMyUser());
				break;
			case R.id.faxian_maim_bg:
				// Clears the flag through setNewFansRemind(false) and hides the discovery badge.
				ApplicationSettings.setNewFansRemind(false);
				faixian_red_point.setVisibility(View.GONE);
				faxian_imageview.setImageResource(R.drawable.faxian_main_click);
				faxian_textview.setTextColor(0xFFFF4E4E);
				hideFragment(userFragment,fragmentTransaction);
				hideFragment(xunzhaozhaopian, fragmentTransaction);
				hideFragment(xiaoxiFragment, fragmentTransaction);
				if(faxianFragment != null && faxianFragment.isHidden()){
					fragmentTransaction.show(faxianFragment);
				}else if(faxianFragment == null){
					faxianFragment =new FaxianFragment();
					fragmentTransaction.add(R.id.fragment_content_main, faxianFragment);
				}
				indicate_flag = v.getId();
				PB_CYAgent.onEvent(activity, "Btn_faxian",
						           "sex", PB_CY_TOOLS.getGenderCYMyUser());
				break;
			case R.id.wo_maim_bg:
				wo_red_point.setVisibility(View.GONE);
				wo_imageview.setImageResource(R.drawable.wo_main_click);
				wo_textview.setTextColor(0xFFFF4E4E);
				hideFragment(xiaoxiFragment, fragmentTransaction);
				hideFragment(xunzhaozhaopian, fragmentTransaction);
				hideFragment(faxianFragment, fragmentTransaction);
				if(userFragment != null && userFragment.isHidden()){
					fragmentTransaction.show(userFragment);
				}else if(userFragment == null){
					userFragment = new NewUserFragment();
					fragmentTransaction.add(R.id.fragment_content_main, userFragment);
				}
				// Unlike the other tabs, this is called after the show or add, but still before
				// indicate_flag changes.
				againClick( v.getId() );
				indicate_flag = v.getId();
				PB_CYAgent.onEvent(activity, "Btn_wo",
						           "sex", PB_CY_TOOLS.getGenderCYMyUser());
				break;
			default:
				break;
			}
			fragmentTransaction.commitAllowingStateLoss();
		}

		private void againClick(int view_id){
			// Fires only when the tapped id equals the remembered tab and a listener is set.
			if( view_id == indicate_flag && refreshOnAgainClick!=null )
				refreshOnAgainClick.refreshAnginClick();
		}

		private void hideFragment(Fragment fragment, FragmentTransaction fragmentTransaction) {
			// Only visible fragments are hidden; fragments never created (null) are skipped.
			if(fragment != null && fragment.isVisible()){
				fragmentTransaction.hide(fragment);
			}
		}

		private void initButtonRes(){
			// Resets all four tab icons and text colors to their unselected look before the
			// clicked tab applies its selected state.
			simizhao_imageview.setImageResource(R.drawable.simizhao_main);
			xiaoxi_imageview.setImageResource(R.drawable.xiaoxi_main);
			faxian_imageview.setImageResource(R.drawable.faxian_main);
			wo_imageview.setImageResource(R.drawable.wo_main);
			simizhao_textview.setTextColor(activity.getResources().getColorStateList(R.color.main_text_color));
			xiaoxi_textview.setTextColor(activity.getResources().getColorStateList(R.color.main_text_color));
			faxian_textview.setTextColor(activity.getResources().getColorStateList(R.color.main_text_color));
			wo_textview.setTextColor(activity.getResources().getColorStateList(R.color.main_text_color));
		}
	};
	
	
	public static  RefreshOnAgainClick getRefreshOnAgainClick() {
		return refreshOnAgainClick;
	}



	public static void setRefreshOnAgainClick(
			RefreshOnAgainClick refreshOnAgainClick) {
		MainFragment.refreshOnAgainClick = refreshOnAgainClick;
	}
	
	/**
	 * Maps broadcast actions to badges: comment, IM and photo-like go to the message badge,
	 * follow-photo to discovery, and fans to "wo".
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if(Constants.ADD_NEW_COMMENT_REMIND.equals(intent.getAction())||
					Constants.ADD_NEW_IM_REMIND.equals(intent.getAction()) ||
							Constants.ADD_NEW_PHOTO_LIKE_REMIND.equals(intent.getAction())){
				setXiaoxiRedPointRemind();
			}
			if(Constants.ADD_NEW_FOLLOW_PHOTO_REMIND.equals(intent.getAction())){
				setFaxianRedPointRemind();
			}
			if(Constants.ADD_NEW_FANS_REMIND.equals(intent.getAction())){
				setWoRedPointRemind();
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so broadcasts update badges only
		// while resumed; the refresh calls below catch up on flags set meanwhile.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ADD_NEW_IM_REMIND);
		filter.addAction(Constants.ADD_NEW_COMMENT_REMIND);
		filter.addAction(Constants.ADD_NEW_PHOTO_LIKE_REMIND);
		filter.addAction(Constants.ADD_NEW_FOLLOW_PHOTO_REMIND);
		filter.addAction(Constants.ADD_NEW_FANS_REMIND);
		activity.registerReceiver(receiver, filter);
		
		setXiaoxiRedPointRemind();
		setFaxianRedPointRemind();
		setWoRedPointRemind();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			// An exception from unregistering is printed and ignored.
			activity.unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setXiaoxiRedPointRemind(){
		// While the message tab is showing, the flag is cleared instead and the badge is left as
		// is; otherwise the badge follows the flag.
		if(xiaoxiFragment != null && !xiaoxiFragment.isHidden()){
			ApplicationSettings.setHasNewXiaoxi(false);
		}else if(ApplicationSettings.hasNewXiaoxi()){
			xiaoxi_red_point.setVisibility(View.VISIBLE);
		}else{
			xiaoxi_red_point.setVisibility(View.GONE);
		}
	}
	
	private void setFaxianRedPointRemind(){
		if(faxianFragment != null && !faxianFragment.isHidden()){
			ApplicationSettings.setHasNewFaxian(false);
		}else if(ApplicationSettings.hasNewFaxian()){
			faixian_red_point.setVisibility(View.VISIBLE);
		}
	}
	
	private void setWoRedPointRemind(){
		// Acts only while the "wo" tab is absent or hidden. The badge shows if there are new fans
		// or Api.isUpdata() is true.
		if(userFragment == null || userFragment.isHidden()){
			if(ApplicationSettings.hasNewFans() || Api.isUpdata()){
				wo_red_point.setVisibility(View.VISIBLE);
			}else{
				wo_red_point.setVisibility(View.GONE);
			}
		}
	}
	

}
