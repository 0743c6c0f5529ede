/*
 * Lists the users blocked from chat, paged through Api.getIMBlocklist with a page size of 20 and a
 * since_id cursor, inside a PullDownView. A pull refresh resets the cursor to 0 and replaces the
 * rows. Load-more appends the next page and stores the returned since_id for the following call.
 * Tapping an avatar opens UserPage for that user. Tapping relieve drops the user from the list,
 * calls Api.blockUser with 1, sets blocking to "0" and saves the user through DBApi.
 */
package com.zalrano.paopaoshow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.ChatBlockListAdapter;
import com.zalrano.paopaoshow.beans.IMBblocklistResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.db.DBApi;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class ChatBlockList extends BaseActivity implements View.OnClickListener {


	TextView receive_remind;
	ChatBlockListAdapter adapter;
	List<User> list;
	PullDownView downView;
	GetUserlist getUserlist;
	/**
	 * Cursor for the next page; 0 asks for the first page and is restored on every refresh.
	 */
	private int since_id = 0;
	/**
	 * Page size sent with every request.
	 */
	private int num = 20;
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		String title = getString(R.string.set_chatblocklist);
		list = new ArrayList<User>();
		View[] views = UIUtil.getHeadButtons(this, title, false, true, false,false);
		ImageButton leftButton = (ImageButton) views[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		receive_remind = (TextView) findViewById(R.id.receive_remind);
		downView = (PullDownView) findViewById(R.id.list_pulldown_view);
		adapter = new ChatBlockListAdapter(this, list, clickListener);
		listview.setAdapter(adapter);
		downView.setRefreshListioner(new PullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				executeTask(true);
			}

			@Override
			public void onLoadMore() {
				executeTask(false);
			}
		});
		executeTask(true);
	}

	Handler handler;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avatar:
				// The view's tag is read as the row's position in list.
				int position = (Integer) v.getTag();
				User user = list.get(position);
				Intent intent = new Intent(ChatBlockList.this, UserPage.class);
				intent.putExtra(Constants.USER_KEY, user);
				UIUtil.startActivityForAnim(ChatBlockList.this, intent);
				break;
			case R.id.relieve:
				// The cast to int makes List.remove(int) remove by position, not by object; the
				// removed user is then unblocked and saved, and the row disappears on notify.
				User blocked = list.remove((int) (Integer) v.getTag());
				Api.blockUser(ChatBlockList.this, blocked.getId(), 1);
				blocked.setBlocking("0");
				DBApi.userSaveToSQL(ChatBlockList.this, blocked);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		}
	}

	/**
	 * Cancels any running page request first, so only the latest result updates list and since_id.
	 */
	private void executeTask(boolean isRefresh) {
		if (getUserlist != null) {
			getUserlist.cancel(true);
			getUserlist = null;
		}
		getUserlist = new GetUserlist(isRefresh);
		getUserlist.execute(flag);
	}

	private static void listRemove(List<Integer> list, Integer obj) {
		if (list != null) {
			if (list.contains(obj)) {
				list.remove(obj);
				listRemove(list, obj);
			}
		}
	}

	class GetUserlist extends
			AsyncTask<Integer, Void, IMBblocklistResponse> {
		private boolean isRefresh;

		public GetUserlist(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread before doInBackground reads since_id, so a refresh always
			// asks for the first page.
			if (isRefresh) {
				ChatBlockList.this.since_id = 0;
				downView.setHasMore(true);
			}
		}

		@Override
		protected IMBblocklistResponse doInBackground(Integer... params) {
			return Api.getIMBlocklist(num, since_id);
		}

		@Override
		protected void onPostExecute(IMBblocklistResponse result) {
			super.onPostExecute(result);
			// onRefreshComplete runs after every result; onLoadMoreComplete runs only after a
			// load-more.
			downView.onRefreshComplete();
			if (!isRefresh) {
				downView.onLoadMoreComplete();
			}
			// A successful reply that carries a list keeps paging open and moves the cursor on;
			// for example, a reply with since_id 40 makes the next load-more call
			// getIMBlocklist(20, 40).
			if (result != null&&"1".equals(result.getRsp())&&result.getData()!=null&& result.getData().getList() != null) {
				downView.setHasMore(true);
				if (isRefresh) {
					list.clear();
					adapter.notifyDataSetInvalidated();
				}
				list.addAll(result.getData().getList());
				adapter.notifyDataSetChanged();
				ChatBlockList.this.since_id = result.getData().getSince_id();
			} else if(result != null&&"1".equals(result.getRsp())&&result.getData()!=null&& result.getData().getList() == null){
				downView.setHasMore(false);
			}
		}
	}

}
