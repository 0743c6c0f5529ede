/*
 * Lists ranked users with pull-down refresh and load-more paging. Each load runs on a
 * LoadDataThread that calls Api.postBaobatopusers with the since_id cursor and sends 3003 for a
 * refresh or 3004 for a further page to a Handler. The Handler replaces or extends the shared
 * list, notifies the adapter and updates the has-more state. Starting a load flags any previous
 * thread so that its result is dropped.
 */
package com.zalrano.paopaoshow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.BaobatopusersAdapter;
import com.zalrano.paopaoshow.beans.PostBaobatopusersResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:宝爸大神序列
 */
public class Baobatopusers extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	/** 保爸大神 **/
	private BaobatopusersAdapter baobatopusersAdapter;
	private List<User> list;
	private PullDownView pullDownView;
	public static final String TAG = "Baobatopusers";
	/**
	 * Paging cursor. "0" requests the first page, and each accepted response replaces it with the
	 * server's next since_id.
	 */
	private String since_id="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baobatopusers);
		findViewById(R.id.left_button).setOnClickListener(this);
		findViewById(R.id.rule).setOnClickListener(this);
		list = new ArrayList<User>();
		pullDownView=(PullDownView) findViewById(R.id.list_pulldown_view);
		baobatopusersAdapter = new BaobatopusersAdapter(this, list);
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(baobatopusersAdapter);	
		listView.setOnItemClickListener(this);
		pullDownView.setRefreshListioner(new PullDownView.OnRefreshListioner() {

			@Override
			public void onRefresh() {
				loadDataThread(true);
			}

			@Override
			public void onLoadMore() {
				loadDataThread(false);
			}
		});
		loadDataThread(true);
	}
	
	private void loadDataThread(boolean isRefresh){
		// The reset must come before the thread starts, because run reads since_id when it calls
		// the API.
		if (isRefresh)
			since_id = "0";
		
		// The old thread is flagged as cancelled, so after its API call returns it neither moves
		// since_id nor sends a message. This keeps a stale page from mixing into the list.
		if (dataThread != null) {
			dataThread.setCancel(true);
			dataThread.interrupt();
			dataThread = null;
		}
		dataThread = new LoadDataThread(isRefresh);
		dataThread.start();
	}

	private LoadDataThread dataThread;
	public class LoadDataThread extends Thread {
		Message message;
		private boolean isCancel = false;

		public boolean isCancel() {
			return isCancel;
		}

		public void setCancel(boolean isCancel) {
			this.isCancel = isCancel;
		}

		private boolean isRefresh = true;

		public LoadDataThread(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void run() {
			message = new Message();
			PostBaobatopusersResponse baobatopusersResponse = Api.postBaobatopusers(since_id);
			if (baobatopusersResponse != null)
				Log.i(TAG, baobatopusersResponse.toString());
			// The cancel flag is checked only after the network call, so a cancelled thread still
			// makes its request but its result is thrown away.
			if (!isCancel) {
				if (baobatopusersResponse != null&&baobatopusersResponse.getData() != null&&baobatopusersResponse.getData().getList() != null) {
					// A refresh result makes the handler clear the list before adding the new page,
					// so the first page replaces old rows instead of appending.
					if (isRefresh) {
						message.what = 3003;
					}else
						message.what = 3004;

					// The cursor advances on the worker thread before the message is sent, so the
					// next load-more asks for the page after this one.
					since_id=baobatopusersResponse.getData().getSince_id();
					message.obj = baobatopusersResponse.getData().getList();
					
					Bundle bundle = new Bundle();
					bundle.putBoolean("havenextpage",baobatopusersResponse.getData().isHavenextpage());
					message.setData(bundle);
				} else
					message.what = isRefresh ? 3003 : 3004;
				// On a null response, data or list, the message has no list and no bundle. The
				// handler then only completes the indicator and leaves the has-more state alone.
				handler.sendMessage(message);
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3003:
				pullDownView.onRefreshComplete();
				// The list is cleared only when a page arrived, so a failed refresh keeps the old
				// rows on screen.
				if (msg.obj != null) {
					list.clear();
					list.addAll((List<User>) msg.obj);
				}
				if (baobatopusersAdapter != null)
					baobatopusersAdapter.notifyDataSetInvalidated();
				break;
			case 3004:
				pullDownView.onLoadMoreComplete();
				// A load-more appends to the end, which keeps rows that are already shown in
				// place.
				if (msg.obj != null)
					list.addAll((List<User>) msg.obj);
				if (baobatopusersAdapter != null)
					baobatopusersAdapter.notifyDataSetChanged();
				break;
			}
			
			// The has-more state changes only when a successful response put the havenextpage key
			// in the bundle.
			if (msg.getData() != null && msg.getData().containsKey("havenextpage"))
                pullDownView.setHasMore(msg.getData().getBoolean("havenextpage"));
			
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		}
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's adapter item is cast to User and passed to UIUtil to open that user's
		// page.
		UIUtil.startToOtherMainPage(this, (User)parent.getAdapter().getItem(position), null, null);
	} 
}
