/*
 * Shows the users the current user follows in a pull-to-refresh list, with a tab that shows
 * TogetherFollowFragment over it. Refresh and load-more both go through executeTask, which cancels
 * any running GetUserlist and starts a new one. The task fetches a page from Api.getUserFollowees
 * with the since_id cursor and, on success, replaces or extends the shared list, moves since_id on
 * and sets whether more pages exist. The response's new count fills a reminder label, animated
 * when above zero, and tapping a row opens UserPage for that user and logs an analytics event.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.PPSBaseFragmentActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFolloweesResponse;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.fragment.TogetherFollowFragment;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class FollowUserList extends PPSBaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.RecyclerListener {

	GetUserlist getUserlist;
	PullDownView downView;
	NearbyAdapter adapter;
	Handler handler;
	List<User> list;
	Fragment fragment;
	View friend_fragment;
	TextView follow_list;
	TextView together_list;
	TextView receive_remind;
	/**
	 * Paging cursor: "0" asks for the first page, and each successful response replaces it with
	 * the cursor for the next page.
	 */
	private String since_id = "0";
	private static final int DEFAULT_FALG = 1;
	private static final int TO_FOLLOW_LIST = 1;
	private static final int TO_TOGETHER_LIST = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_user_list);
		handler = new Handler();
		list = new ArrayList<User>();
		findViewById(R.id.back).setOnClickListener(this);
		friend_fragment = findViewById(R.id.friend_fragment);
		follow_list = (TextView) findViewById(R.id.follow_list);
		together_list = (TextView) findViewById(R.id.fans_list);
		follow_list.setOnClickListener(this);
		together_list.setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setRecyclerListener(this);
		receive_remind = (TextView) findViewById(R.id.receive_remind);
		downView = (PullDownView) findViewById(R.id.list_pulldown_view);

		adapter = new NearbyAdapter(this, list);
		listview.setAdapter(adapter);

		// 监听下发动作，当下拉达到一定距离时，会自动回调此借口
		downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

			// 下拉刷新时回调
			@Override
			public void onRefresh() {
				executeTask(true);
			}

			// 加载更多时回调
			@Override
			public void onLoadMore() {
				executeTask(false);
			}
		});
		downView.setHasMore(true);
		switchListButton(TO_FOLLOW_LIST);
		// 获取数据
		executeTask(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.follow_list:
			switchListButton(TO_FOLLOW_LIST);
			break;
		case R.id.fans_list:
			switchListButton(TO_TOGETHER_LIST);
			break;
		}
	}

	private void switchListButton(int to) {
		switch (to) {
		case TO_TOGETHER_LIST:
			friend_fragment.setVisibility(View.VISIBLE);
			follow_list.setBackgroundResource(0);
			follow_list.setTextColor(-12036008);
			together_list.setTextColor(Color.WHITE);
			together_list
					.setBackgroundResource(R.drawable.right_onfocus);

			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			// The fragment is created and added on the first switch to this tab; later switches
			// only show or hide the same instance, so its state is kept.
			if (fragment == null) {
				fragment = new TogetherFollowFragment();
				ft.add(R.id.friend_fragment, fragment);
			}
			ft.show(fragment);
			// commitAllowingStateLoss lets the switch go through even after the activity state has
			// been saved, in which case the change may not be restored.
			ft.commitAllowingStateLoss();
			break;
		case TO_FOLLOW_LIST:
			friend_fragment.setVisibility(View.GONE);
			follow_list.setTextColor(Color.WHITE);
			together_list.setTextColor(-12036008);
			follow_list.setBackgroundResource(R.drawable.left_onfocus);
			together_list.setBackgroundResource(0);
			// Before the together tab is first opened there is no fragment to hide.
			if (fragment != null) {

				FragmentManager manager2 = getSupportFragmentManager();
				FragmentTransaction ft2 = manager2.beginTransaction();
				ft2.hide(fragment);
				ft2.commitAllowingStateLoss();
			}
			break;
		}

	}

	private void executeTask(boolean isRefresh) {

		// One fetch at a time: a new refresh or load-more cancels the previous task, and a
		// cancelled AsyncTask does not reach onPostExecute, so its page is not applied.
		if (getUserlist != null) {
			getUserlist.cancel(true);
			getUserlist = null;
		}
		getUserlist = new GetUserlist(isRefresh);
		getUserlist.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int location,
			long arg3) {

		// location indexes the same list the adapter displays.
		User user = list.get(location);
		Intent intent = new Intent(this, UserPage.class);
		intent.putExtra(Constants.USER_KEY, user);
		intent.putExtra("CY_Tag", "guanzhu_liebiao");
		UIUtil.startActivityForAnim(this, intent);
		PB_CYAgent.onEvent(this, "wo-guanzhu-Btn_liebiao", "sex",
				PB_CY_TOOLS.getGenderCYMyUser());
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	}

	class GetUserlist extends AsyncTask<Integer, Void, String> {

		private boolean isRefresh;

		public GetUserlist(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting the cursor in onPreExecute, on the main thread, makes a refresh fetch the
			// first page before doInBackground reads since_id.
			if (isRefresh) {
				FollowUserList.this.since_id = "0";
			}
		}

		@Override
		protected String doInBackground(Integer... page) {

			return Api.getUserFollowees(FollowUserList.this.since_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The pull view's refresh or load-more indicator is stopped whether or not the fetch
			// succeeded.
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}

			if (result != null) {

				UserFolloweesResponse response = JsonUtls.JsonToObject(result,
						UserFolloweesResponse.class);
				// Only rsp "1" updates the list; a refresh clears it first so the new page
				// replaces old rows, while load-more appends.
				if (response != null && "1".equals(response.getRsp())) {

					if (isRefresh) {
						list.clear();
					}
					list.addAll(response.getData().getList());
					adapter.notifyDataSetChanged();
					FollowUserList.this.since_id = response.getData()
							.getSince_id();

					if (response.getData().isHavenextpage()) {
						downView.setHasMore(true);
					} else {
						downView.setHasMore(false);
					}
				}
				// The new-count label is updated whenever data is present, even when rsp is not
				// "1".
				if (response != null && response.getData() != null) {
					receive_remind.setText(getString(R.string.receive_new_fans, response.getData().getNew_count()));
					if (response.getData().getNew_count() > 0) {
						UIUtil.showInfodAnim(FollowUserList.this, receive_remind);
					}
				}
			}

		}

	}

}
