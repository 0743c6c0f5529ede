/*
 * Shows a pull-to-refresh list of randomly picked photos for the current gender and keeps a photo
 * pager in step with it. Each fetch runs on a LoadDataThread, which posts its result to the
 * handler. The handler then either replaces the shared list (refresh) or appends to it (load
 * more), and updates the PullDownView. Two broadcasts add further paths: LOAD_MORE_PHOTO starts a
 * load-more fetch, and CLEAN_TIME_PHOTO removes photos whose IDs are in timeOverList after a short
 * delay. Each appended page is also rebroadcast as "more_photo", so an open pager can append the
 * same photos.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.adapter.SuijiAdapter;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.PhotoRandompickResponse;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.view.PullDownView;
import com.zalrano.paopaoshow.view.PullDownView.OnRefreshListioner;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as MainFragment's RefreshOnAgainClick target so a repeated tap there reloads
 * this list, and hands a tapped photo to the activity.
 */
public class SuijiFragment extends Fragment implements RefreshOnAgainClick ,AdapterView.OnItemClickListener{


	protected static final String TAG = "SuijiFragment";

	private PullDownView pulldown_view;
	private SuijiAdapter suijiAdapter;
	private List<Photo> list;
	
	private String gender;
	/**
	 * 加载更多时，发送的ACTION
	 */
	public static final String LOAD_MORE_PHOTO = "suiji_jiazai_gengduo";
	public static final String CLEAN_TIME_PHOTO = "clean_time_photo";
	/**
	 * 时间结束的图片ID列表
	 */
	public static List<Integer> timeOverList = new ArrayList<Integer>();

	private Activity activity;

	/**
	 * Handler code for the delayed cleanup; it must differ from the 3003 to 3006 load result codes
	 * handled by the same switch.
	 */
	private static final int CLEAN_TIME_PHOTO_WHAT = 10002;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOAD_MORE_PHOTO);
		intentFilter.addAction(CLEAN_TIME_PHOTO);
		// Registered in onStart and removed in onStop, so load-more and cleanup broadcasts are
		// acted on only while the fragment is started.
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.suiji_fragment, null);
		 
		pulldown_view = (PullDownView) view.findViewById(R.id.pulldown_view);
		// The adapter is given this same list instance, so every later clear, addAll or removeAll
		// on list shows up after a notify call.
		list = new ArrayList<PhotoGoodCommentItem.Photo>();
		ListView listView = (ListView)view.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		suijiAdapter = new SuijiAdapter(list, activity);
		listView.setAdapter(suijiAdapter);

		//创建的时候默认加载设置里的性别
		gender = ApplicationSettings.getShakeGender();
		
		//加载数据
		loadData(true);
		
		pulldown_view.setRefreshListioner(new OnRefreshListioner() {

			@Override
			public void onRefresh() {
				loadData(true);
			}

			@Override
			public void onLoadMore() {
				loadData(false);
			}
		});

		// Makes this fragment MainFragment's current refresh target; onHiddenChanged repeats this
		// whenever the fragment becomes visible again.
		MainFragment.setRefreshOnAgainClick(this);

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregisterReceiver throws if the receiver is not registered; the catch keeps onStop from
		// failing in that case.
		try {
			activity.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Only affects the next fetch, since LoadDataThread reads gender when it runs.
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			MainFragment.setRefreshOnAgainClick(this);
		}
	}
	/**
	 * Receives every LoadDataThread result and the cleanup signal, so list and the PullDownView
	 * are only changed on this handler's thread and never on the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3003:
				upData(msg,true);
				break;
			// Appends a load-more page, then forwards the same Message as a "more_photo"
			// broadcast; SuijiZhaoViewPagerFragment listens for that action and appends the same
			// photos to its own list.
			case 3004:
				upData(msg,false);
				
				Intent intent = new Intent();
				intent.setAction("more_photo");
				intent.putExtra("message", msg);
				activity.sendBroadcast(intent);
				break;
			// 3005 and 3006 mean the fetch failed or returned a non-"1" rsp; only the matching
			// indicator is closed and list is left as it was.
			case 3005:
				pulldown_view.onRefreshComplete();
				break;
			case 3006:
				pulldown_view.onLoadMoreComplete();
				break;
			case CLEAN_TIME_PHOTO_WHAT:
				cleanTimeList();
				break;
			default:
				break;
			}

		}
		
		// A refresh replaces the list and a load more appends to it. For example, 10 photos plus a
		// 10-photo page gives 20 after a load more but 10 after a refresh. An empty list turns on
		// the empty view, and the response's next-page flag decides whether load more stays
		// available.
		private void upData(Message message,boolean isRefresh){
			if(isRefresh){
				list.clear();
			}
			PhotoRandompickResponse photoRandompickResponse = null;
			// LoadDataThread always attaches a Bundle, so this branch runs for every 3003 and 3004
			// message.
			if(message.getData() != null){
				photoRandompickResponse = (PhotoRandompickResponse) message.getData().getSerializable("data");
				list.addAll(photoRandompickResponse.getData().getList());
			}
			if(isRefresh){
				// Invalidated after a full replacement, changed after an append.
				suijiAdapter.notifyDataSetInvalidated();
			}else{
				suijiAdapter.notifyDataSetChanged();
			}
			if(list.size() == 0){
				pulldown_view.setUseempty(true);
			}else{
				pulldown_view.setUseempty(false);
			}
			if(photoRandompickResponse != null){
				pulldown_view.setHasMore(photoRandompickResponse.getData().isHavenextpage());
			}
			// A refresh closes the refresh bar; a load-more resets the footer.
			if(isRefresh){
				pulldown_view.onRefreshComplete();
			}else{
				pulldown_view.onLoadMoreComplete();
			}

		}

	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "zz:" + intent.getAction());
			if (intent.getAction().equals(LOAD_MORE_PHOTO)) {
				loadData(false);
			}
			if (intent.getAction().equals(CLEAN_TIME_PHOTO)) {
				// The wait happens on a separate thread and the removal then returns to the
				// handler, so list is only edited where the adapter is notified.
				new CleanTimePhotoThread().start();
			}

		}
	};

	/**
	 * 只保留时间没有结束的ITEM
	 */
	private void cleanTimeList() {
		// Matches are collected first and removed afterwards, because removing inside a for-each
		// loop would throw ConcurrentModificationException.
		List<Photo> tempList = new ArrayList<Photo>();
		for (Photo photo : list) {
			if (timeOverList.contains(photo.getId())) {
				tempList.add(photo); 
			}
		}
		list.removeAll(tempList);
		suijiAdapter.notifyDataSetChanged();
		// Cleared after use so the same IDs are not matched again on the next cleanup.
		timeOverList.clear();
	}

	/**
	 * 清理规定时间的数据
	 * 
	 */
	class CleanTimePhotoThread extends Thread {

		@Override
		public void run() {
			try {
				// Waits 800 ms before posting; an interruption only cuts the wait short, and the
				// cleanup is still posted.
				sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Message message = new Message();
			message.what = CLEAN_TIME_PHOTO_WHAT;
			handler.sendMessage(message);
		}
	}

	public void externalRefresh() {
		// Posted to the UI thread because it touches views, so callers on any thread can use it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				suijiAdapter.notifyDataSetInvalidated();
				pulldown_view.moveToTop();	
				pulldown_view.onRefresh();
				
			}
		});
	}
	/**
	 * The latest fetch; loadData replaces it so that only the newest request can deliver a result.
	 */
	LoadDataThread loadDataThread;
	/**
	 *  加载数据
	 * @param isRefresh 是不是刷新
	 */
	private void loadData(boolean isRefresh){

			if(loadDataThread != null){
				// cancel only sets a flag: the older thread still finishes its API call but posts
				// nothing, so only the newer request's result reaches the list.
				loadDataThread.cancel();
				loadDataThread = null;
			}
			loadDataThread = new LoadDataThread(isRefresh);
			loadDataThread.start();
	}
	
	private class LoadDataThread extends Thread {
		
		private boolean isRefresh;
		/**
		 * Checked once, after the blocking API call returns.
		 */
		private boolean isCancel;//取消标识，当此值为真时，不进行数据的加载

		public LoadDataThread(boolean isRefresh) {
			this.isRefresh = isRefresh;
			
		}
		
		public void cancel(){
			isCancel = true;
		}

		public void run() {
			final PhotoRandompickResponse photoRandompickResponse = Api.photoRandompickResponse(gender);
				if(!isCancel){
				Message message = new Message();
				// Only rsp "1" counts as success; a null response or any other rsp posts 3005 or
				// 3006 so the matching indicator closes.
				if(photoRandompickResponse != null && "1".equals(photoRandompickResponse.getRsp())){
					if(isRefresh){
						message.what = 3003;
					}else{
						message.what = 3004;
					}
				}else{
					if(isRefresh){
						message.what = 3005;
					}else{
						message.what = 3006;
					}
				}
				Bundle data = new Bundle();
				data.putSerializable("data", photoRandompickResponse);
				message.setData(data);
				handler.sendMessage(message);
			}
		};
	}

	@Override
	public void refreshAnginClick() {
		externalRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires the host activity to be NewMainPage; the whole list and the tapped
		// position go to the photo viewer.
		NewMainPage newMainPage = (NewMainPage)activity;
		newMainPage.showFragment(NewMainPage.SHOW_SUIJI_PHOTO,list,position);
	}

}
