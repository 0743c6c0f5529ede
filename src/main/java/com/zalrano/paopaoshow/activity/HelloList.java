/*
 * Lists the latest greeting conversation for each user, newest first, and keeps that list current.
 * Rows are read from ImRecordDBApi in pages by the FillData AsyncTask. The PullDownView's refresh
 * and load-more callbacks start it through fillData, and setListViewChange merges each page into
 * the shared Vector that backs LastImRecordAdapter. A broadcast receiver, registered in onResume
 * and unregistered in onDestroy, passes each new sent or received IM record to addImRecordItem,
 * which updates, inserts or removes the matching row. The header menu toggles server-side hello
 * push and clears all stored greetings, and a long press on a row deletes that user's greetings.
 */
package com.zalrano.paopaoshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.BaseActivity;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.adapter.LastImRecordAdapter;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.database.ImRecordDBApi;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class HelloList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final String TAG = null;

	private LastImRecordAdapter adapter;

	/**
	 * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
	 * It is kept sorted by create time, newest first.
	 */
	private Vector<LastIMRecordItem> list;

	ListView listview;
	PullDownView downView;

	/**
	 * Refresh reloads from offset 0 and replaces the rows, while load-more appends the next page
	 * after the rows already held.
	 */
	PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {

		@Override
		public void onRefresh() {
			fillData(true);
		}

		@Override
		public void onLoadMore() {
			fillData(false);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.last_im_hello_record_list);
		View[] views = UIUtil.getHeadButtons(this, getString(R.string.set_sayhello), false, true, true, false);

		ImageView leftButton = (ImageView) views[0];
		leftButton.setImageResource(R.drawable.back);
		leftButton.setOnClickListener(this);

		TextView rightButton = (TextView) views[1];
		rightButton.setText(R.string.settings);
		rightButton.setOnClickListener(this);

		list = new Vector<>();
		adapter = new LastImRecordAdapter(this, list);

		downView = (PullDownView) findViewById(R.id.list_pulldown_view);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		downView.setRefreshListioner(onRefreshListioner);
		// Asks the PullDownView to refresh, which is the same call used after deletions to reload
		// the list.
		downView.onRefresh();

	}

	@Override
	protected void onResume() {
		// Unregistering first stops the receiver from being registered twice on a later resume.
		// The first time, unregisterReceiver throws for an unknown receiver and unImBroadCast
		// swallows the exception.
		unImBroadCast();
		IntentFilter filter = null;
		filter = new IntentFilter(Constants.ADD_NEW_IM_REMIND);
		registerReceiver(imMessageBroadCastRiceiver, filter);
		super.onResume();
	}

	FillData fillData;

	/**
	 * cancel(true) stops the previous task's onPostExecute from running, so an older load still in
	 * flight does not merge its rows after the newer one.
	 */
	private synchronized void fillData(boolean isRefresh) {
		if (fillData != null) {
			fillData.isCancel = true;
			fillData.cancel(true);
			fillData = null;
		}
		fillData = new FillData(isRefresh);
		fillData.execute();
	}

	/**
	 * A null page leaves the list untouched. On refresh the old rows are dropped first, then the
	 * page is appended and the whole list is re-sorted, so load-more rows are placed by time
	 * rather than at the end.
	 */
	private synchronized void setListViewChange(List<LastIMRecordItem> temp, boolean isRerfesh) {
		if (temp != null) {
			if (isRerfesh) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			list.addAll(temp);
			sort(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		unImBroadCast();
		super.onDestroy();
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered, so the exception is caught
	 * and only printed.
	 */
	private void unImBroadCast() {
		try {
			if (imMessageBroadCastRiceiver != null) {

				unregisterReceiver(imMessageBroadCastRiceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			// The menu labels come from one of two string arrays, chosen by the current push-hello
			// setting. Item 0 toggles that setting and item 1 clears all greetings.
			final boolean isOpen = ApplicationSettings.getPushHelloState(this);
			final String[] arr;
			if (isOpen) {
				arr = getResources().getStringArray(R.array.daozhaohu_caidan_1);
			} else {
				arr = getResources().getStringArray(R.array.daozhaohu_caidan_2);

			}
			Dialog dialog = UIUtil.getItemDialog(HelloList.this, null, arr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						dialog.dismiss();
						String pushhello = "ON";
						// Sends the opposite of the current state: when push is on, the server
						// gets "OFF" and the local flag is stored as false, and the reverse when
						// it is off.
						if (isOpen) {
							pushhello = "OFF";
						}
						Api.setPushHello(pushhello);
						ApplicationSettings.setPushHelloState(HelloList.this, !isOpen);
						break;

					case 1:
						dialog.dismiss();
						Dialog dialog2 = UIUtil.getCommonDialog(HelloList.this, getString(R.string.delete_all_dm_remind),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes every stored greeting, then reloads so the list
										// matches the database.
										ImRecordDBApi.deleteHello();
										downView.onRefresh();
									}
								});
						dialog2.show();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final LastIMRecordItem imRecordItem = (LastIMRecordItem) parent.getAdapter().getItem(position);
		new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.delete_remind_2) + imRecordItem.getUser().getNickname()
								+ getString(R.string.s_dazhaohu))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position counts ListView header views but list does not, so with one
						// header a press at position 3 removes list index 2. The row is removed
						// from memory first, then that user's greetings are deleted from the
						// database.
						int i = position - listview.getHeaderViewsCount();
						list.remove(i);
						adapter.notifyDataSetChanged();
						ImRecordDBApi.deleteUserHello(imRecordItem.getUser_id());
					}
				}).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		LastIMRecordItem imRecordItem = (LastIMRecordItem) parent.getAdapter().getItem(position);
		// Clears the row's unread count locally before opening the chat with that user, using the
		// same index conversion as onItemLongClick.
		int i = position - listview.getHeaderViewsCount();
		imRecordItem.setUnread_num(0);
		list.set(i, imRecordItem);
		adapter.notifyDataSetChanged();

		Intent intent = new Intent(HelloList.this, ImActivity.class);
		intent.putExtra(Constants.USER_KEY, imRecordItem.getUser());
		UIUtil.startActivityForAnim(HelloList.this, intent);
	}

	/**
	 * Matches the row whose user is either the sender or the receiver of the record. An unread
	 * record adds one to the row's count (2 becomes 3), a read record resets it to 0, and a new
	 * received row starts at 1.
	 */
	private void addImRecordItem(IMRecordItem imRecordItem, boolean isReceive, boolean isReaded) {
		int unReadNum = 1;
		// -100 means no matching row was found; any non-negative value is a valid list index.
		int index = -100;
		LastIMRecordItem lastItem = null;
		for (int i = 0; i < list.size(); i++) {
			lastItem = list.get(i);
			if (lastItem.getUser_id() == imRecordItem.getSend_user_id()
					|| lastItem.getUser_id() == imRecordItem.getReceive_id()) {

				index = i;

				if (!isReaded) {
					unReadNum = lastItem.getUnread_num() + 1;
				} else {
					unReadNum = 0;
				}

				break;
			} else {
				// Reset on a miss so that, after the loop, lastItem is non-null only for the
				// matched row.
				lastItem = null;
			}

		}
		// Only greeting records update rows. Any other message type removes the row of a matching
		// user and is ignored when no row matches.
		if (imRecordItem.getMessage_type() == XmppModel.HELLO) {
			// When the list is empty, a full reload from the database is done instead of building
			// the row here.
			if (list.size() == 0) {
				downView.onRefresh();
			} else {
				if (lastItem == null) {
					lastItem = new LastIMRecordItem();
				}

				lastItem.setCreate_time(imRecordItem.getCreate_time());
				lastItem.setLast_text(imRecordItem.getMessage());
				lastItem.setMessage_id(imRecordItem.getMessage_id());
				lastItem.setMessage_type(imRecordItem.getMessage_type());

				User u = imRecordItem.getUser();

				// For received records the unread count is applied and the user is reloaded from
				// FriendsDBApi by sender id. For sent records the user attached to the record is
				// kept.
				if (isReceive) {
					lastItem.setUnread_num(unReadNum);
					u = FriendsDBApi.getUser(imRecordItem.getSend_user_id());
				}
				imRecordItem.setUser(u);
				lastItem.setUser(imRecordItem.getUser());
				lastItem.setUser_id(u.getId());
				lastItem.setNickName(u.getNickname());
				if (list.size() == 0) {
					list.add(lastItem);
				} else if (index > -1) {
					list.set(index, lastItem);
				} else {
					// A new row is put at the front, and the sort then moves it to its place by
					// create time.
					list.add(0, lastItem);
				}
				sort(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (index > -1) {
				list.remove(index);
				sort(list);
				adapter.notifyDataSetChanged();
			}

		}

	}

	private void sort(List<LastIMRecordItem> list) {
		Comparator<LastIMRecordItem> mComparator = new Comparator<LastIMRecordItem>() {
			@Override
			public int compare(LastIMRecordItem lhs, LastIMRecordItem rhs) {
				// Negating compareTo gives descending order, so create times 100 and 200 sort as
				// 200, 100.
				return -Long.valueOf(lhs.getCreate_time()).compareTo(Long.valueOf(rhs.getCreate_time()));
			}
		};
		Collections.sort(list, mComparator);
		for (LastIMRecordItem lm : list) {
			Log.i(TAG, lm.getCreate_time());
		}

	}

	class NewImMessageBroadCastRiceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only new-message and sent-message broadcasts are handled. Other types, or a missing
			// key (read as -1), are ignored.
			if (intent.getIntExtra(IMApi.IM_BROADCAST_TYPE_KEY, -1) == IMApi.IM_BROADCAST_TYPE_HAS_NEW
					|| intent.getIntExtra(IMApi.IM_BROADCAST_TYPE_KEY, -1) == IMApi.IM_BROADCAST_TYPE_SEND) {
				IMRecordItem imRecordItem = (IMRecordItem) intent.getSerializableExtra("imRecordItem");

				boolean isReaded = intent.getBooleanExtra("isReaded", false);
				if (imRecordItem != null) {
					boolean isReceive = true;
					if (intent.getIntExtra(IMApi.IM_BROADCAST_TYPE_KEY, -1) == IMApi.IM_BROADCAST_TYPE_SEND) {
						isReceive = false;
					}

					// Records without a user are dropped, because addImRecordItem reads the user
					// when it builds the row.
					if (imRecordItem.getUser() != null) {
						addImRecordItem(imRecordItem, isReceive, isReaded);
					}

				} else {
					Log.i(TAG, "imRecordItem IS NULL");
				}

			}
		}
	}

	NewImMessageBroadCastRiceiver imMessageBroadCastRiceiver = new NewImMessageBroadCastRiceiver();

	class FillData extends AsyncTask<Void, Void, List<LastIMRecordItem>> {
		private boolean isRefresh;
		private boolean isCancel;

		private FillData(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected List<LastIMRecordItem> doInBackground(Void... params) {

			// The number of rows already held is passed as the starting point for the next page,
			// and refresh passes 0. The list is read here on the background thread.
			int size = list.size();
			if (isRefresh) {
				size = 0;
			}

			return ImRecordDBApi.getHelloList(size);
		}

		@Override
		protected void onPostExecute(List<LastIMRecordItem> result) {
			super.onPostExecute(result);
			setListViewChange(result, isRefresh);
			// The empty view is shown only when no rows remain after the merge.
			if (list == null || list.size() == 0) {
				downView.setUseempty(true);
			} else {
				downView.setUseempty(false);
			}
			// A page with fewer than 50 rows is treated as the last one: 50 rows enable load-more,
			// 49 disable it.
			if (result == null || result.size() < 50) {
				downView.setHasMore(false);
			} else {
				downView.setHasMore(true);
			}
			downView.onRefreshComplete();
			// onRefreshComplete is called in both cases, and onLoadMoreComplete only for
			// load-more.
			if (!isRefresh) {
				downView.onLoadMoreComplete();
			}
		}

	}

}
