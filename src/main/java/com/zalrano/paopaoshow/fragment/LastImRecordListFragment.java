package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.HelloList;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.adapter.LastImRecordAdapter;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.cy.CYAgentConstants;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.im.IMTimeRender;
import com.zalrano.paopaoshow.im.database.ImRecordDBApi;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PullDownView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The chat list: the last message per conversation, newest first, paged in from the local IM
 * database and updated live from IM broadcasts while the fragment exists. Hellos from strangers
 * are not listed here; a single entry row on top opens HelloList.
 */
public class LastImRecordListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, RefreshOnAgainClick {

	private static final String TAG = "LastImRecordListFragment";

	/** Rows per page of IMApi.getLastRecord; a shorter page is the last one. */
	private static final int PAGE_SIZE = 100;

	private Activity activity;
	private View view;
	private ListView listview;
	private PullDownView downView;
	private Vector<LastIMRecordItem> list;
	private LastImRecordAdapter adapter;

	/** Entry row of the hello list, shown as a list header while any hello exists. */
	private View helloView;
	private boolean helloShown;

	/** Set once the first page has arrived; later resumes reload the list quietly. */
	private boolean loaded;

	private FillData fillData;

	private PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		list = new Vector<LastIMRecordItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.last_im_record_list, null);
			downView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
			listview = (ListView) view.findViewById(R.id.listview);
			helloView = inflater.inflate(R.layout.last_im_record_list_item, listview, false);
			((ImageView) helloView.findViewById(R.id.avatar)).setImageResource(R.drawable.hello);
			adapter = new LastImRecordAdapter(activity, list);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			listview.setOnItemLongClickListener(this);
			downView.setRefreshListioner(onRefreshListioner);
			downView.setEmptyHeaderViewText(activity.getString(R.string.no_im_record));
			// The first load goes through the pull-down view's refresh path, like every reload.
			downView.onRefresh();
		}
		// A reused view may still hang in its old container.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		MainFragment.setRefreshOnAgainClick(this);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MainFragment.setRefreshOnAgainClick(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering first keeps repeated resumes from registering the receiver twice; it
		// stays registered until onDestroy.
		unImBroadCast();
		activity.registerReceiver(imMessageBroadCastRiceiver, new IntentFilter(Constants.ADD_NEW_IM_REMIND));
		// Back from a chat or from the hello list: unread counts, deleted chats and hellos may
		// have changed in the database.
		if (loaded) {
			fillData(true);
		}
	}

	@Override
	public void onDestroy() {
		unImBroadCast();
		if (fillData != null) {
			fillData.cancel(true);
			fillData = null;
		}
		super.onDestroy();
	}

	/**
	 * Android throws when unregistering a receiver that is not registered; that case is expected
	 * on the first resume.
	 */
	private void unImBroadCast() {
		try {
			activity.unregisterReceiver(imMessageBroadCastRiceiver);
		} catch (Exception e) {
			Log.i(TAG, "receiver not registered");
		}
	}

	/**
	 * Only the latest load may change the list: a running one is cancelled, so its onPostExecute
	 * never runs.
	 */
	private void fillData(boolean isRefresh) {
		if (fillData != null) {
			fillData.cancel(true);
			// The new load completes the state of its own kind; the other kind ends here.
			if (fillData.isRefresh != isRefresh) {
				if (fillData.isRefresh) {
					downView.onRefreshComplete();
				} else {
					downView.onLoadMoreComplete();
				}
			}
			fillData = null;
		}
		fillData = new FillData(isRefresh);
		fillData.execute();
	}

	/**
	 * A refresh replaces the rows, load-more appends them; a null result changes nothing.
	 */
	private void setListViewChange(List<LastIMRecordItem> temp, boolean isRefresh) {
		if (temp != null) {
			if (isRefresh) {
				list.clear();
			}
			list.addAll(temp);
			sort(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the hello entry row for the newest hello, or removes it when there is none. Its title
	 * carries the number of hellos not yet looked at.
	 */
	private void setHelloItem(LastIMRecordItem hello) {
		if (hello == null) {
			if (helloShown) {
				listview.removeHeaderView(helloView);
				helloShown = false;
			}
			return;
		}
		int num = ApplicationSettings.getUnreadHelloNum();
		((TextView) helloView.findViewById(R.id.nick_name)).setText(activity.getString(R.string.hello_num, num));
		((TextView) helloView.findViewById(R.id.last_text)).setText(hello.getLast_text());
		((TextView) helloView.findViewById(R.id.last_time)).setText(IMTimeRender.getDateMouth(hello.getCreate_time()));
		TextView unread = (TextView) helloView.findViewById(R.id.unread_num);
		if (num > 0) {
			unread.setText(String.valueOf(num));
			unread.setVisibility(View.VISIBLE);
		} else {
			unread.setVisibility(View.GONE);
		}
		if (!helloShown) {
			listview.addHeaderView(helloView);
			helloShown = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == helloView) {
			ApplicationSettings.cleanUnreadHelloNum();
			UIUtil.startActivityForAnim(activity, new Intent(activity, HelloList.class));
			return;
		}
		LastIMRecordItem item = (LastIMRecordItem) parent.getAdapter().getItem(position);
		if (item == null) {
			return;
		}
		PB_CYAgent.onEvent(activity, CYAgentConstants.XIAOXI_LIAOTIAN_BTN_LIEBIAO, CYAgentConstants.KEY_SEX,
				PB_CY_TOOLS.getGenderCYMyUser());
		// Opening the chat reads its messages: the badge goes, here and in the database.
		item.setUnread_num(0);
		adapter.notifyDataSetChanged();
		IMApi.cleanUserUnReadRecord(item.getUser_id());

		Intent intent = new Intent(activity, ImActivity.class);
		User user = item.getUser();
		if (user == null) {
			// Group rows (photos tossed to several friends) have no user; ImActivity then talks to
			// the group's id and reads the receivers from the row.
			user = new User();
			user.setId(item.getUser_id());
			user.setNickname(item.getNickName());
		}
		intent.putExtra(Constants.USER_KEY, user);
		if (item.getMessage_type() == 18) {
			intent.putExtra("lastIMRecordItem", item);
		}
		UIUtil.startActivityForAnim(activity, intent);
	}

	/**
	 * Menu of R.array.menu_im_record: 0 clears this chat's messages (the row stays, empty, as in
	 * the database), 1 marks every chat as read.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final LastIMRecordItem item = (LastIMRecordItem) parent.getAdapter().getItem(position);
		if (item == null) {
			return false;
		}
		UIUtil.getItemDialog(activity, null, activity.getResources().getStringArray(R.array.menu_im_record),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							UIUtil.getCommonDialog(activity, activity.getString(R.string.whether_clean_im_record),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											IMApi.deleteRecordUser(item.getUser_id());
											item.setLast_text("");
											item.setUnread_num(0);
											adapter.notifyDataSetChanged();
										}
									}).show();
							break;
						case 1:
							UIUtil.getCommonDialog(activity, activity.getString(R.string.whether_clean_unread_num),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											IMApi.cleanUnReadNum();
											ApplicationSettings.setHasImUnread(false);
											for (LastIMRecordItem lastItem : list) {
												lastItem.setUnread_num(0);
											}
											adapter.notifyDataSetChanged();
										}
									}).show();
							break;
						default:
							break;
						}
					}
				}).show();
		return true;
	}

	@Override
	public void refreshAnginClick() {
		downView.moveToTop();
		downView.onRefresh();
	}

	/**
	 * Merges one message into the rows. The conversation partner is the sender of a received
	 * message; on a sent one ImActivity puts its partner (in group mode a bare user with the
	 * group's id) on the record. Unread becomes 0 for a read message and grows by one for a
	 * received one; a sent one leaves it as it is.
	 */
	private void addImRecordItem(IMRecordItem imRecordItem, boolean isReceive, boolean isReaded) {
		// Hellos from strangers belong to HelloList; only the entry row changes.
		if (imRecordItem.getMessage_type() == 7) {
			LastIMRecordItem hello = new LastIMRecordItem();
			hello.setLast_text(imRecordItem.getMessage());
			hello.setCreate_time(imRecordItem.getCreate_time());
			setHelloItem(hello);
			return;
		}
		User u = imRecordItem.getUser();
		int user_id;
		if (isReceive) {
			user_id = imRecordItem.getSend_user_id();
			if (u == null) {
				u = FriendsDBApi.getUser(user_id);
			}
		} else {
			user_id = u != null ? u.getId() : imRecordItem.getReceive_id();
		}
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUser_id() == user_id) {
				index = i;
				break;
			}
		}
		LastIMRecordItem lastItem = index > -1 ? list.get(index) : null;
		if (lastItem == null && (u == null || imRecordItem.getMessage_type() == 18)) {
			// Without a user to show, or for a new group row whose receivers only the database
			// holds, the list is reloaded instead.
			fillData(true);
			return;
		}
		if (lastItem == null) {
			lastItem = new LastIMRecordItem();
			lastItem.setUser_id(user_id);
			lastItem.setMessage_type(imRecordItem.getMessage_type());
			list.add(0, lastItem);
		}
		if (lastItem.getMessage_type() != 18 && u != null) {
			lastItem.setUser(u);
			lastItem.setNickName(u.getNickname());
		}
		lastItem.setCreate_time(imRecordItem.getCreate_time());
		lastItem.setLast_text(getPreviewText(imRecordItem));
		lastItem.setMessage_id(imRecordItem.getMessage_id());
		if (isReaded) {
			lastItem.setUnread_num(0);
		} else if (isReceive) {
			lastItem.setUnread_num(lastItem.getUnread_num() + 1);
		}
		sort(list);
		adapter.notifyDataSetChanged();
		downView.setUseempty(false);
	}

	/**
	 * The same preview the database stores: photos and too-new messages show a fixed text.
	 */
	private String getPreviewText(IMRecordItem imRecordItem) {
		switch (imRecordItem.getMessage_type()) {
		case 15:
		case 18:
			return activity.getString(R.string.im_img);
		case 14:
			return activity.getString(R.string.version_low);
		default:
			return imRecordItem.getMessage();
		}
	}

	/**
	 * Newest first.
	 */
	private void sort(List<LastIMRecordItem> list) {
		Collections.sort(list, new Comparator<LastIMRecordItem>() {
			@Override
			public int compare(LastIMRecordItem lhs, LastIMRecordItem rhs) {
				return -Long.valueOf(lhs.getCreate_time()).compareTo(Long.valueOf(rhs.getCreate_time()));
			}
		});
	}

	class NewImMessageBroadCastRiceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra(IMApi.IM_BROADCAST_TYPE_KEY, -1);
			if (type != IMApi.IM_BROADCAST_TYPE_HAS_NEW && type != IMApi.IM_BROADCAST_TYPE_SEND) {
				return;
			}
			IMRecordItem imRecordItem = (IMRecordItem) intent.getSerializableExtra("imRecordItem");
			if (imRecordItem != null) {
				addImRecordItem(imRecordItem, type == IMApi.IM_BROADCAST_TYPE_HAS_NEW,
						intent.getBooleanExtra("isReaded", false));
			} else {
				// The end of the offline messages comes without a record: they are all in the
				// database by now.
				fillData(true);
			}
		}
	}

	NewImMessageBroadCastRiceiver imMessageBroadCastRiceiver = new NewImMessageBroadCastRiceiver();

	/**
	 * Loads one page of conversations: from offset 0 on refresh, after the rows shown on
	 * load-more. A refresh also looks up the newest hello for the entry row.
	 */
	class FillData extends AsyncTask<Void, Void, List<LastIMRecordItem>> {
		private boolean isRefresh;
		private LastIMRecordItem hello;

		private FillData(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected List<LastIMRecordItem> doInBackground(Void... params) {
			int offset = isRefresh ? 0 : list.size();
			if (isRefresh) {
				hello = ImRecordDBApi.getLastHelloItem();
			}
			return IMApi.getLastRecord(offset);
		}

		@Override
		protected void onPostExecute(List<LastIMRecordItem> result) {
			super.onPostExecute(result);
			setListViewChange(result, isRefresh);
			if (isRefresh) {
				setHelloItem(hello);
			}
			downView.setUseempty(list.size() == 0);
			downView.setHasMore(result != null && result.size() >= PAGE_SIZE);
			if (isRefresh) {
				downView.onRefreshComplete();
			} else {
				downView.onLoadMoreComplete();
			}
			loaded = true;
			fillData = null;
		}
	}
}
