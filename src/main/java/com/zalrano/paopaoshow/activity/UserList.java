/*
 * Shows a paged list of users for one of five kinds, chosen by the "flag" extra: fans, followees,
 * blocked users, supporters, or likers of one talk. executeTask starts a GetUserlist task and
 * cancels any earlier one. The task fetches a JSON page from Api, using since_id as a cursor, and
 * on success fills the list that backs NearbyAdapter. Pull-down refresh resets since_id to "0" and
 * replaces the list, while load-more appends and advances since_id. Tapping a row opens UserPage
 * for that user.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.NearbyAdapter;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFolloweesResponse;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表，粉丝列表，黑名单
 */
public class UserList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.RecyclerListener {

	/**
	 * Values of the "flag" extra; the same value picks the title in onCreate and the API call in
	 * doInBackground.
	 */
	public static final int FANS_KEY = 0;
	public static final int FOLLOW_KEY = 1;
	public static final int BLOCK_USER_LIST = 2;
	public static final int SUPPORT_USER_LIST = 3;
	public static final int MOOD_LIKE_LIST = 4;

	/**
	 * Paging cursor: "0" asks for the first page, and each successful response replaces it with
	 * the server's next since_id.
	 */
	private String since_id = "0";
	GetUserlist getUserlist;
	NearbyAdapter adapter;
	PullDownView downView;
	Handler handler;
	private int flag;
	/**
	 * List shared with the adapter; onPostExecute, on the main thread, is the only place that
	 * changes it.
	 */
	List<User> list;
	TextView receive_remind;
	/**
	 * Used only for MOOD_LIKE_LIST, where it is read from the "talk_id" extra.
	 */
	private String talk_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		// A missing flag defaults to FANS_KEY. An unknown value leaves the title null and makes
		// doInBackground return null, so the list stays empty.
		flag = getIntent().getIntExtra("flag", FANS_KEY);

		handler = new Handler();
		String title = null;
		switch (flag) {
		case FANS_KEY:
			title = getString(R.string.fans_list);
			break;
		case FOLLOW_KEY:
			title = getString(R.string.follow_list);
			break;
		case BLOCK_USER_LIST:
			title = getString(R.string.block_list);
			break;
		case SUPPORT_USER_LIST:
			title = getString(R.string.support);
			break;
		case MOOD_LIKE_LIST:
			title = getString(R.string.like_this_talk);
			talk_id = getIntent().getStringExtra("talk_id");
			break;
		}

		list = new ArrayList<User>();
		View[] views = UIUtil.getHeadButtons(this, title, false, true, false,
				false);
		ImageView leftButton = (ImageView) views[0];
		leftButton.setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setRecyclerListener(this);
		receive_remind = (TextView) findViewById(R.id.receive_remind);
		downView = (PullDownView) findViewById(R.id.list_pulldown_view);
		adapter = new NearbyAdapter(UserList.this, list);
		listview.setAdapter(adapter);

		downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

			public void onRefresh() {
				executeTask(true);
			}

			public void onLoadMore() {
				executeTask(false);
			}
		});
		downView.setHasMore(true);
		// The first page is loaded right away as a refresh.
		executeTask(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;

		}

	}

	private void executeTask(boolean isRefresh) {
		// Only one task runs at a time, so the newest request wins; a task cancelled with
		// cancel(true) does not reach onPostExecute.
		if (getUserlist != null) {
			getUserlist.cancel(true);
			getUserlist = null;
		}
		getUserlist = new GetUserlist(isRefresh);
		getUserlist.execute(flag);
	}

	class GetUserlist extends AsyncTask<Integer, Void, String> {

		private boolean isRefresh;

		public GetUserlist(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on the main thread before the background call reads since_id, so a refresh
			// always asks for the first page.
			if (isRefresh)
				since_id = "0";
		}

		@Override
		protected String doInBackground(Integer... params) {
			String string = null;

			// params[0] is the screen's flag, passed in by executeTask.
			switch (params[0]) {
			case FOLLOW_KEY:
				string = Api.getUserFollowees(since_id);
				break;
			case FANS_KEY:
				string = Api.getUserFans(since_id);
				break;
			case BLOCK_USER_LIST:
				string = Api.getBlockList(since_id);
				break;
			case SUPPORT_USER_LIST:
				string = Api.getSupport(since_id);
				break;
			case MOOD_LIKE_LIST:
				string = Api.talkLikeList(talk_id, since_id);
				break;
			}
			if (string != null) {
				Log.i("USER_LIST", string);
			}
			return string;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pull view's refresh or load-more state is ended first, whatever the outcome.
			if (isRefresh)
				downView.onRefreshComplete();
			else
				downView.onLoadMoreComplete();
			if (result != null) {
				UserFolloweesResponse response = JsonUtls.JsonToObject(result,
						UserFolloweesResponse.class);
				if (response != null) {
					// The list changes only when rsp is "1": a refresh replaces it, load-more
					// appends to it, and havenextpage decides whether further loads are allowed.
					if ("1".equals(response.getRsp())) {
						if (isRefresh)
							list.clear();
						list.addAll(response.getData().getList());
						adapter.notifyDataSetChanged();
						since_id = response.getData().getSince_id();
						if (response.getData().isHavenextpage())
							downView.setHasMore(true);
						else
							downView.setHasMore(false);
					}

					// This runs even when rsp is not "1". Only the fans list sets the banner text,
					// but the banner is animated for any list whose new_count is above zero.
					if (response.getData() != null) {
						switch (flag) {
						case FANS_KEY:
							receive_remind.setText(getString(
									R.string.receive_new_fans, response.getData()
											.getNew_count())
									+ "");
							break;
						}

						if (response.getData().getNew_count() > 0)
							UIUtil.showInfodAnim(UserList.this, receive_remind);
					}
				}

			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location,
			long id) {
		User user = list.get(location);
		Intent intent = new Intent(this, UserPage.class);
		// The tapped user is passed as a Serializable under USER_KEY, the key UserPage reads.
		intent.putExtra(Constants.USER_KEY, user);
		UIUtil.startActivityForAnim(this, intent);

	}

	@Override
	public void onMovedToScrapHeap(View view) {

	}
}
