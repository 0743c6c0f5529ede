/*
 * Shows the user list fetched through MutualPowderApi, with new users highlighted, a local search
 * header, a side index bar and pull-to-refresh. Lifecycle, broadcast and refresh events all go
 * through doGetData, which runs DataProviderExcuter in the background. Its onPostExecute hands the
 * result to onDataReady, which refills the shared lists and notifies the adapter. New users are
 * first staged in mDataListUsersNewTemp and moved into the displayed list only when the fetch
 * finishes. The bIsIgnoreClearNew flag links fetches to the delayed clear in onCreateView, and
 * onCreate must run first because it creates the lists, Handler and receiver that later methods
 * use.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.FindFriend;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.MainPage;
import com.zalrano.paopaoshow.adapter.MutualPowderAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserNew;
import com.zalrano.paopaoshow.ppsapi.MutualPowderApi;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class MutualPowderFragment extends Fragment implements android.view.View.OnClickListener, PullDownView.OnRefreshListioner, AdapterView.OnItemClickListener{
	
	public static final String MUTUAL_POWDER_RECEIVER_KEY_LIST= "mutual_list";
	/**
	 * Boolean extra read by the receiver; true re-reads the new-user list, while false or a
	 * missing key (getBoolean then returns false) triggers a plain reload.
	 */
	public static final String MUTUAL_POWDER_RECEIVER_KEY_ISNEW= "mutual_new";
	public static final String TAG= MutualPowderFragment.class.getSimpleName();
	
	/**
	 * Broadcast action the receiver registered in onCreate listens for.
	 */
	public static final String MUTUAL_POWDER_FRIENDS_CHANGE="com.zalrano.paopaoshow.fragment";
	
	private ArrayList<User> mDataListUsers;//从后台直接获取的列表数据
	private ArrayList<UserNew> mDataListUsersNew;//用来显示 数据列表上的新粉丝
	/**
	 * Staging list filled by doGetDataConsideringNew before a fetch and drained into
	 * mDataListUsersNew only in onPostExecute.
	 */
	private ArrayList<UserNew> mDataListUsersNewTemp;//用于设置 new 
	private ArrayList<User> mDataListSearch;//用户搜索的数据列表数据
	private PullDownView mPuller;
	private ListView mListView;
	private MutualPowderAdapter mAdapter;
	private SideBar mSideBar;
	
	private Activity activity;
	private Handler mHandler;
	private BroadcastReceiver mPowderChangeReceiver;
	
	/**
	 * Volatile because doInBackground writes it on a worker thread and the delayed runnable in
	 * onCreateView reads it on the main thread. It is true once a fetch has been requested since
	 * the last onPause or the last delayed check.
	 */
	private volatile boolean bIsIgnoreClearNew = false;
	
	/**
	 * At most one fetch runs at a time; doGetData cancels the previous task before starting
	 * another.
	 */
	private DataProviderExcuter mDataProviderExcuter;

	/**
	 * 组件 初始化
	 */
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Created on the main thread, so runnables posted to it run there and may touch views.
		mHandler=new Handler();
		activity=getActivity();
		mDataListSearch= new ArrayList<User>();
		mDataListUsers= new ArrayList<User>();
		mDataListUsersNew= new ArrayList<UserNew>();
		mDataListUsersNewTemp= new ArrayList<UserNew>();
		mPowderChangeReceiver= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive");
				Bundle b=intent.getExtras();
				if (b!=null) {
					boolean isNew=b.getBoolean(MUTUAL_POWDER_RECEIVER_KEY_ISNEW);
					if (isNew) {
						mHandler.post( new Runnable() {
							
							@Override
							public void run() {
								Log.i(TAG, "update view for new users.");
								List<User> userListNew=MutualPowderApi.getNewMutualPowderList();
								// A null or empty new-user list triggers no reload at all in this
								// branch.
								if (userListNew!=null && userListNew.size()!=0) {
									Log.d(TAG, "\t userListNew.size() --> "+userListNew.size());
									doGetDataConsideringNew(userListNew);
								}
							}
						});
					}else {
						Log.i(TAG, "\t update view for users deleted");
						doGetData(false, false);
					}
				}
			}
		};
		IntentFilter filter=new IntentFilter();
		filter.addAction(MUTUAL_POWDER_FRIENDS_CHANGE);
		// Registered on the activity, not the view, so it outlives view recreation until onDestroy
		// unregisters it.
		activity.registerReceiver(mPowderChangeReceiver, filter);
	}
	
	/**
	 * 获取数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v=inflater.inflate(R.layout.mutual_powder_fragment, container, false);
		initViews(v);
		// New users lead to a staged fetch, an empty cache leads to a plain fetch, and otherwise
		// the cached list is shown again without any network request.
		List<User> userListNew=MutualPowderApi.getNewMutualPowderList();
		//有新用户
		if (userListNew!=null && userListNew.size()>0) {
			Log.i(TAG, "\t new");
			Log.d(TAG, "\t userListNew.size() --> "+userListNew.size());
			doGetDataConsideringNew(userListNew);
		}else{
			if (mDataListUsers.size()==0) {
				Log.i(TAG, "\t empty");
				doGetData(false,false);
			}else {
				Log.i(TAG, "\t old");
				mPuller.onRefreshComplete();
				// After 380 ms the new-user highlights are cleared unless a fetch was requested
				// meanwhile. For example, on a plain view recreation onPause has reset the flag,
				// so the highlights clear. If a broadcast started a fetch first, one clear is
				// skipped and the flag is reset.
				mHandler.postDelayed( new Runnable() {
					
					@Override
					public void run() {
						Log.i(TAG, "bIsIgnoreClearNew -> "+ bIsIgnoreClearNew);
						if (!bIsIgnoreClearNew) {//不是刷新时的请求的旧数据
							Log.i(TAG, "\t clear new");
							mDataListUsersNew.clear();
							mAdapter.setList(mDataListUsersNew, mDataListUsers);
						}else{
							bIsIgnoreClearNew=false;
							Log.i(TAG, "\t ignore");
						}
						updateView();
					}
				},380);
			}
		}
		return v;
	}

	/**
	 * 获取 新用户信息 数据
	 * @param userListNew
	 */
	private void doGetDataConsideringNew(List<User> userListNew) {
		// Drops stale staged entries and wraps each User in a fresh UserNew, keeping the same
		// order.
		mDataListUsersNewTemp.clear();
		int size=userListNew.size();
		for (int i = 0; i < size; i++) {
			UserNew userTemp= new UserNew();
			userTemp.setUser(userListNew.get(i));
			mDataListUsersNewTemp.add(userTemp);
		}
		// No forced refresh, but ask onPostExecute to publish the staged new users.
		doGetData(false,true);
	}

	/**
	 * 初始化 相关组件
	 * @param parent
	 */
	private void initViews(View parent) {
		// Index 0 is wired as the left button and index 1 is cast to ImageButton for the
		// add-friend icon; onClick tells them apart by view id.
		View[] aHead=UIUtil.getHeadButtons(parent, activity.getString(R.string.mutual_powder), false, true, true,false);
		aHead[0].setOnClickListener(this);
		ImageButton rightButton=(ImageButton) aHead[1];
		rightButton.setBackgroundResource(R.drawable.add_friend);
		rightButton.setOnClickListener(this);
		mPuller=(PullDownView) parent.findViewById(R.id.list_pulldown_view);
		mPuller.setRefreshListioner(this);
		mListView=(ListView) parent.findViewById(R.id.listview);
		mListView.setSelector(R.drawable.color_transparent);
		View listHeadView=LayoutInflater.from(activity).inflate(R.layout.mutual_powder_search_layout, null);
		((EditText) listHeadView.findViewById(R.id.mutual_search_edittext)).addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s!= null) {
					// Non-empty text replaces mDataListSearch with local search results and enters
					// search mode; clearing the text leaves it.
					if (s.length()>0) {//本地搜索分离
						List<User> lUsers=MutualPowderApi.searchMutualPowderFor(s.toString());
						mDataListSearch.clear();
						if (lUsers!= null) {
							mDataListSearch.addAll(lUsers);
						}
						setViewToSearchModel(true);
					}else {
						setViewToSearchModel(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The header is added before setAdapter, as older ListView versions require. It takes
		// position 0, which is why onItemClick subtracts 1.
		mListView.addHeaderView(listHeadView);
		mAdapter= new MutualPowderAdapter(mListView);
		mListView.setAdapter(mAdapter);
		// The adapter is given the same list instances that assembleData later refills in place.
		mAdapter.setList(mDataListUsersNew,mDataListUsers);
		mListView.setOnItemClickListener(this);
		mSideBar=(SideBar) parent.findViewById(R.id.mutual_index_layout);
		mSideBar.setTextView((TextView) parent.findViewById(R.id.mutual_center_textview));
		mSideBar.setListView(mListView,mAdapter);
	}
	
	/**
	 * The flag is set before execute, so the delayed runnable sees a fetch as pending even before
	 * doInBackground starts.
	 */
	private void doGetData(boolean isForceRefresh, boolean isShowNew){
		if (mDataProviderExcuter!=null) {
			mDataProviderExcuter.cancel(true);
			mDataProviderExcuter=null;
		}
		mDataProviderExcuter= new DataProviderExcuter();
		bIsIgnoreClearNew=true;
		mDataProviderExcuter.execute(isForceRefresh,isShowNew);
	}
	
	
	class DataProviderExcuter extends AsyncTask<Object, Object, List<User>>{

		private boolean isShowNew;
		
		@Override
		protected List<User> doInBackground(Object... params) {
			Log.i(TAG, "doInBackground");
			// params[0] is the force-refresh flag and params[1] says whether staged new users
			// should be shown.
			boolean isForceRefresh=(Boolean) params[0];
			if (params.length>1) {
				isShowNew=(Boolean) params[1];
				bIsIgnoreClearNew=true;
			}else {
				isShowNew=false;
				bIsIgnoreClearNew=false;
			}
			Log.i(TAG, "\t isForceRefresh --> "+isForceRefresh);
			return MutualPowderApi.getMutualPowderList(isForceRefresh);
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			Log.i(TAG, "onPostExecute --> "+result);
			// For example, a broadcast with 3 new users leaves 3 staged entries; they move into
			// mDataListUsersNew and the stage is emptied. Any other case passes null, so
			// assembleData clears the highlights.
			if (isShowNew && mDataListUsersNewTemp!=null && mDataListUsersNewTemp.size()>0) {
				mDataListUsersNew.clear();
				mDataListUsersNew.addAll(mDataListUsersNewTemp);
				mDataListUsersNewTemp.clear();
				// Passing the field itself makes assembleData's identity check skip clearing it.
				onDataReady(result,mDataListUsersNew);
			}else {
				onDataReady(result, null);
			}
		}
	}
	
	private void onDataReady(List<User> dataUpdate,List<UserNew> dataNew){
		assembleData(dataUpdate,dataNew);
		updateView();
	}
	
	private void assembleData(List<User> dataUpdate,List<UserNew> dataNew){
		// The identity check keeps a list from being cleared before it is copied into itself; a
		// null or empty result leaves the list empty.
		if (mDataListUsers!=dataUpdate) {
			mDataListUsers.clear();
			if (dataUpdate!=null && dataUpdate.size()>0) {
				mDataListUsers.addAll(dataUpdate);
			}
		}
		if (mDataListUsersNew!=dataNew) {
			mDataListUsersNew.clear();
			if (dataNew!=null && dataNew.size()>0) {
				mDataListUsersNew.addAll(dataNew);
			}
		}
		// The adapter is reset to the refilled lists before updateView notifies it.
		mAdapter.setList(mDataListUsersNew, mDataListUsers);
	}
	
	private void updateView(){
		mAdapter.notifyDataSetChanged();
		// Stops the pull-down indicator whether or not the fetch returned data.
		mPuller.onRefreshComplete();
	}
	
	boolean isSearchModel=false;
	/**
	* 设置 搜索 模式 显示更新
	* @param isOn
	*/
	private void setViewToSearchModel(boolean isOn) {
		// A package-visible field records the mode; in search mode the adapter receives the search
		// list and the side index bar is hidden.
		isSearchModel=isOn;
		if (isOn) {
			mAdapter.setListSearchUsers(mDataListSearch);
			mSideBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}else {
			mAdapter.setListSearchUsers(null);
			mSideBar.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Makes the next onCreateView with cached data clear the new-user highlights.
		bIsIgnoreClearNew=false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		mDataListSearch.clear();
		mDataListUsers.clear();
		mDataListUsersNew.clear();
		if (mDataProviderExcuter!=null) {
			// A cancelled AsyncTask does not call onPostExecute, so no late result reaches the
			// views.
			mDataProviderExcuter.cancel(true);
			mDataProviderExcuter=null;
		}
		if (mPowderChangeReceiver!=null) {
			// Pairs with registerReceiver in onCreate; nulling the field keeps unregister from
			// running twice.
			activity.unregisterReceiver(mPowderChangeReceiver);
			mPowderChangeReceiver=null;
		}
	}
	
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.left_button:
			((MainPage)activity).toggle();
			break;
		case R.id.right_button:
			Intent i= new Intent(activity, FindFriend.class);
			UIUtil.startActivityForAnim(activity, i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A manual pull forces a reload without new users, so the highlight list ends up cleared.
		doGetData(true,false);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i= new Intent(activity,ImActivity.class);
		User u=null;
		// In search mode, taps map onto the search results, shifted by one for the header row.
		if (mAdapter.mUsersSearch!=null) {
			u=mAdapter.mUsersSearch.get(position-1);
		}else {
			if (mAdapter.mUsers!=null) {
				// Positions past the array length are ignored and no chat is opened.
				if (mAdapter.mUsers.length>=position) {
					u=mAdapter.mUsers[position-1];
				}
			}
		}
		// When no user was resolved, no chat screen is started.
		if (u!=null) {
			i.putExtra(Constants.USER_KEY, u);
			UIUtil.startActivityForAnim(activity, i);
		}
	}
}
