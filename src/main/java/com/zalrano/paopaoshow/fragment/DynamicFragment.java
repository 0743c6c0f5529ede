/*
 * Shows a paged feed of TalkEvent items in a pull-to-refresh list. A LoadDataThread fetches a page
 * with Api.talkEventlist(since_id). A Runnable posted to the main-thread handler then updates the
 * shared list and since_id and queues message 3003 (refresh) or 3004 (load more), which updates
 * the adapter and PullDownView state. The inflated view is kept in cacheView and reused on later
 * onCreateView calls, so the list survives. Row clicks (views tagged with a TalkEvent or User)
 * open details, open IssueMood for a forward or comment result, like, or follow. onActivityResult
 * bumps the counters locally.
 */
package com.zalrano.paopaoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.IssueMood;
import com.zalrano.paopaoshow.adapter.DynamicAdapter;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse.TalkEvent;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFollowResponse;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         动态页面
 * 
 */
public class DynamicFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "DynamicFragment";
	private Activity activity;
	private View cacheView;
	private List<TalkEvent> list;
	private DynamicAdapter dynamicAdapter;
	private PullDownView pullDownView;
	private ListView listView;
	private String since_id = "0";
	/**
	 * Pulling down restarts from the first page. Pulling up fetches the page after since_id.
	 */
	PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {
		@Override
		public void onRefresh() {
			loadData(true);
		}

		@Override
		public void onLoadMore() {
			loadData(false);
		}
	};

	private ProgressDialog progressDialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. All
	 * UI work routed through it relies on that being the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// Refresh finished: the adapter is invalidated and the empty view is switched on when
			// nothing came back.
			case 3003:
				dynamicAdapter.notifyDataSetInvalidated();
				setHasMore(bundle);				
				
				if(list==null||list.size()==0){
					pullDownView.setUseempty(true);
					pullDownView.setShowFootDividers(false);
				}else{
					pullDownView.setUseempty(false);
					pullDownView.setShowFootDividers(true);
				}
				pullDownView.onRefreshComplete();
				break;
			case 3004:
				dynamicAdapter.notifyDataSetChanged();
				pullDownView.onLoadMoreComplete();
				setHasMore(bundle);
				break;
			}
		}

		// Message.getData never returns null; it creates an empty Bundle if none was set. When the
		// thread attached no extras, getBoolean returns false and further loading is turned off.
		private void setHasMore(Bundle bundle) {
			if (bundle != null) {
				pullDownView.setHasMore(bundle.getBoolean("hasmore"));
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the view, dialog and list and starts the first load. Later
		// calls reuse cacheView with its loaded items and scroll position.
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.dynamic_fragment, null);
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.plz_wait));
			cacheView.findViewById(R.id.back_top).setOnClickListener(this);
			initView(cacheView);

		} else {
			// When a new mood was flagged, the list jumps to the top and a refresh runs 200 ms
			// later. The flag is cleared only inside that delayed Runnable.
			if(ApplicationSettings.hasNewMood()){
				listView.setSelectionFromTop(0,0);
				pullDownView.moveToTop();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullDownView.onRefresh();
						ApplicationSettings.setHasNewMood(false);
					}
				}, 200);
			}
		}

		// A View can have only one parent. The cached view is detached from its previous container
		// so the new container can add it without an exception.
		ViewGroup parent = (ViewGroup) cacheView.getParent();
		if (parent != null) {
			parent.removeView(cacheView);
		}

		return cacheView;
	}

	private void initView(View view) {
		// Index 1 of the returned header views is used as the right "post" text button and index 0
		// as the left button. Both report to onClick.
		View [] views = UIUtil.getHeadButtons(cacheView, activity.getString(R.string.dynamic),false,true,true,false);
		TextView righTextView =(TextView) views[1];
		righTextView.setText(activity.getString(R.string.post_talk));
		righTextView.setOnClickListener(this);
		views[0].setOnClickListener(this);
		
		pullDownView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
		pullDownView.setRefreshListioner(onRefreshListioner);
		// This list is shared with the adapter and is changed only on the main thread, each change
		// followed by a notify call.
		list = new ArrayList();
		dynamicAdapter = new DynamicAdapter(activity, list, this);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(dynamicAdapter);
		loadData(true);

	}

	/**
	 * A refresh restarts paging from "0". Only the newest thread is kept; the earlier one is
	 * cancelled and interrupted, and its result is dropped.
	 */
	private void loadData(boolean isRefresh) {
		if (isRefresh) {
			since_id = "0";
		}

		// The interrupt does not by itself stop a blocking request. The isCancel flag is what
		// drops the old result: it is checked after the request returns and again inside the
		// posted Runnable, so even a reply already queued on the handler is ignored.
		if (loadDataThread != null) {
			loadDataThread.isCancel = true;
			loadDataThread.interrupt();
			loadDataThread = null;
		}
		loadDataThread = new LoadDataThread(isRefresh);
		loadDataThread.start();
	}

	private LoadDataThread loadDataThread;

	private class LoadDataThread extends Thread {
		private boolean isRefresh;

		public LoadDataThread(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		private volatile boolean isCancel = false;

		@Override
		public void run() {
			// since_id is read here on the worker thread but written only on the main thread. For
			// example, a refresh sets "0" before the thread starts; when the reply arrives
			// since_id takes the server's value, and the next onLoadMore passes that value.
			final TalkEventlistResponse talkEventlistResponse = Api
					.talkEventlist(since_id);

			if (isCancel) {
				return;
			}
			final Message message = new Message();
			if (isRefresh) {
				message.what = 3003;
			} else {
				message.what = 3004;
			}

			// With no data, no bundle is attached, yet the message is still sent. That way the
			// pull view's refresh or load-more state is always completed.
			if (talkEventlistResponse.getData() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", talkEventlistResponse.getData()
						.isHavenextpage());// 额外数据
				message.setData(bundle);
			}

			// The list and since_id are updated on the main thread. The 3003/3004 message is
			// queued after this Runnable, so its notify call sees the updated list.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isCancel) {
						return;
					}
					if (talkEventlistResponse.getData() != null) {
						// The list is cleared only when data actually came back, so a failed
						// refresh keeps the old items.
						if (isRefresh) {
							list.clear();
						}
						since_id = talkEventlistResponse.getData().getSince_id();
						if (talkEventlistResponse.getData().getList() != null) {
							list.addAll(talkEventlistResponse.getData().getList());
						}
					}
					handler.sendMessage(message);
				}
			});

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IssueMood.REQUEST_COMMENT: {
				if(data!=null&&data.getStringExtra("id")!=null){
					// The id extra is parsed with Integer.valueOf, which throws
					// NumberFormatException for non-numeric text. Only the first item with that id
					// is updated.
					int id = Integer.valueOf(data.getStringExtra("id"));
					for (TalkEvent tem : list) {
						if(tem.getId()==id){
							tem.setComment_count(tem.getComment_count()+1);
							dynamicAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}

			case IssueMood.REQUEST_FORWARD:{
				if(data!=null&&data.getStringExtra("id")!=null){
					int id = Integer.valueOf(data.getStringExtra("id"));
					
					for (TalkEvent tem : list) {
						if(tem.getId()==id){
							// A forward is counted as both a forward and a comment, so both
							// counters go up by one.
							tem.setForward_count(tem.getForward_count()+1);
							tem.setComment_count(tem.getComment_count()+1);
							dynamicAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_top:{
				listView.setSelectionFromTop(0,0);
				break;
			}
			case R.id.left_button:{
				activity.onBackPressed();
				break;
			}
			// These casts assume the clicked view's tag holds a User here and a TalkEvent in the
			// cases below.
			case R.id.avatar:
			case R.id.user_name: {
				User user = (User) v.getTag();
				UIUtil.startToOtherMainPage(activity, user, null, null);
				break;
			}
			case R.id.dynamic_root: {// 进入动态详情页面
				Intent intent = new Intent(activity, DynamicDetails.class);
				TalkEvent tem = (TalkEvent) v.getTag();
				intent.putExtra("talk_id", tem.getId());
				UIUtil.startActivityForAnim(activity, intent);

				break;
			}
			case R.id.follow: {
				follow(v);
				break;
			}
			case R.id.original_area: {
				Intent intent = new Intent(activity, DynamicDetails.class);
				TalkEvent tem = (TalkEvent) v.getTag();
				// Opens the original talk's details and also passes the id of the forwarding item.
				intent.putExtra("talk_id", tem.getOriginalTalk().getId());
				intent.putExtra("talk_id_forward", tem.getId());
				UIUtil.startActivityForAnim(activity, intent);
				break;
			}
			case R.id.like_num: {// 这里点赞不用捕获当前listview位置.因为本身就唯一的
				like(v);
				break;
			}
			case R.id.forward_num: {
				TalkEvent talkEventTemp = (TalkEvent) v.getTag();
				Intent intent = new Intent(activity, IssueMood.class);
				intent.putExtra("issue_flag", IssueMood.FORWORD_DYNAMIC_FLAG);
				// The id is sent as a String, the same form onActivityResult parses back.
				intent.putExtra("talk_id", ""+talkEventTemp.getId());
				startActivityForResult(intent, IssueMood.REQUEST_FORWARD);
				activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			}
			case R.id.comment_num: {
				TalkEvent talkEventTemp = (TalkEvent) v.getTag();
				Intent intent = new Intent(activity, IssueMood.class);
				intent.putExtra("issue_flag", IssueMood.COMMENT_DYNAMIC_FLAG);
				intent.putExtra("talk_id", ""+talkEventTemp.getId());
				intent.putExtra("reply_to", talkEventTemp.getUser().getNickname());
				startActivityForResult(intent, IssueMood.REQUEST_COMMENT);
				activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			}
			//发布
			case R.id.right_button:{
				Intent intent = new Intent(activity, IssueMood.class);
				intent.putExtra("issue_flag", IssueMood.ISSUE_DYNAMIC_FLAG);
				UIUtil.startActivityForAnim(activity, intent);
				break;
			}
		}

	}

	/**
	 * Only an item not yet voted on, and still found in the list by id, is liked. Api.talkVote's
	 * return value is not used, and the like count goes up immediately.
	 */
	private synchronized void like(View v) {

		TalkEvent talkEventTemp = (TalkEvent) v.getTag();

		if (!talkEventTemp.isHas_vote()) {

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == talkEventTemp.getId()) {
					Log.i(TAG, talkEventTemp.getId());
					Api.talkVote(talkEventTemp.getId() + "");
					talkEventTemp.setHas_vote(true);
					talkEventTemp.setLike_count(talkEventTemp.getLike_count() + 1);
					talkEventTemp.setHas_vote(true);
					list.set(i, talkEventTemp);
					dynamicAdapter.notifyDataSetChanged();// 更新数据
					break;
				}
			}
		}

	}

	/**
	 * Index of the item being followed, used to check that the item is in the list. The posted
	 * Runnable looks the item up again by id when the reply arrives.
	 */
	int listPosition = 0;

	private void follow(View v) {
		final TalkEvent talkEventTemp = (TalkEvent) v.getTag();
		final User user = talkEventTemp.getUser();
		// If no item matches, the loop leaves listPosition equal to list.size(), which the check
		// below treats as "not in the list".
		for (listPosition = 0; listPosition < list.size(); listPosition++) {
			if (list.get(listPosition).getId() == talkEventTemp.getId()) {
				break;
			}
		}
		// 列表中没有这条动态时不关注
		if (listPosition >= list.size()) {
			return;
		}

		// The dialog is shown through the handler and the follow request runs on this thread. The
		// reply is then handled in a Runnable on the main thread.
		new Thread() {
			public void run() {
				if (progressDialog != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.show();
						}
					});
				}
				final String followJson = Api.useFollow(user.getId(), 0, null);

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Any error while dismissing is logged and the reply is still
							// processed.
							progressDialog.dismiss();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// A null reply changes nothing beyond dismissing the dialog. Only rsp "1"
						// (success) and "0" (show the server message) are handled; any other value
						// is ignored.
						if (followJson != null) {
							UserFollowResponse followResponse = JsonUtls.JsonToObject(followJson,UserFollowResponse.class);
							if ("1".equals(followResponse.getRsp())) {
								// fans_count is stored as a String and a null count is treated as
								// 0. For example, "12" becomes "13".
								int fans_count = 0;
								if (user.getFans_count() != null)
									fans_count = Integer.valueOf(user.getFans_count());
								fans_count =  fans_count + 1;
								user.setFans_count(String.valueOf(fans_count));
								user.setFollow("1");
								MApplication.getInstance().showMsg(followResponse.getData().getMessage());
								Log.i("Ohohoh", "4");
								// The updated user, with the new fans count and follow set to "1",
								// is written to the local database.
								DBApi.userSaveToSQL(activity, user);
								Log.i("Ohohoh", "5");
								
								// talkEventTemp is the object held in the list, so the cleared
								// recommend flag shows after the notify below.
								talkEventTemp.setIs_recommand(false);
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getId() == talkEventTemp.getId()) {
										list.set(i, talkEventTemp);
										break;
									}
								}
								
								dynamicAdapter.notifyDataSetChanged();// 更新数据
							} else if ("0".equals(followResponse.getRsp())) {
								MApplication.getInstance().showMsg(followResponse.getMessage());
							}
						}
					}
				});
			}
		}.start();

	}

}
