/*
 * Shows the user's mutual-follow list grouped by the first letter of each user's pinyin, with a
 * search header, an optional "maybe know" header and a side letter bar that jumps to a section.
 * Data comes in three ways: the local database on resume or through the static upDateUI hook, the
 * server through pull-to-refresh in an AsyncTask, and search text changes. Each way refills the
 * one shared list and calls initData. initData sorts that list, rebuilds the section letters,
 * their start positions and the letter-to-position index, and then posts them to the adapter. The
 * static friendListUIUpDate is set only between onResume and onPause, so upDateUI reaches the
 * fragment only while it is resumed.
 */
package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ListView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.MaybeKnower;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.adapter.TogetherFriendAdapter;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.customInterface.FriendListUIUpDate;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.db.MaybeKnowDBApi;
import com.zalrano.paopaoshow.ppsapi.FriendsApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.BladeView;
import com.zalrano.paopaoshow.view.PinnedHeaderListView;
import com.zalrano.paopaoshow.view.PullDownView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TogetherFollowFragment extends Fragment implements AdapterView.OnItemClickListener, FriendListUIUpDate {

	private final static String TAG = "MultipleFriendListFragment";

	private ObtainFriendListTask friendListTask;

	/**
	 * A user whose first pinyin character matches this pattern gets a section named by that
	 * character; anyone else falls into the "#" section.
	 */
	private final static String FORMAT = "^[a-z,A-Z].*$";// 字母的正则匹配模式

	PullDownView downView;
	TogetherFriendAdapter mAdapter;
	List<User> list;
	PinnedHeaderListView mListView;
	Handler handler;
	/**
	 * Keys are the section strings as initData builds them; the letter bar looks them up in lower
	 * case.
	 */
	private Map<String, Integer> mIndexer;// 首字母与相应listview位置的索引

	private BladeView mLetter;// 右边的物品字母索引


	private List<String> mSections;// 存放A,B,C...

	private List<Integer> mPositions;// 存放用来定位的Item位置

	private Map<String, List<User>> mMap;// 总数据

	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is built around this same list object, so later loads clear and refill it in
		// place rather than replacing it.
		list = new ArrayList<User>();
		View view = inflater.inflate(R.layout.together_friend_list, null);
		downView = (PullDownView) view.findViewById(R.id.list_pulldown_view);
		downView.onRefreshComplete();
		downView.setRefreshListioner(onRefreshListioner);
		handler = new Handler();
		initView(view);
		// The list is still empty here, so this only produces empty sections; real rows arrive in
		// onResume.
		initData();
		downView.setHasMore(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		friendListUIUpDate = this;
        // The database is read off the main thread, and the result is applied through the handler
        // so that the list shared with the adapter changes only on the main thread.
        new Thread(){
            public void run() {
                final List<User> temp = FriendsDBApi.getMutualPowderlist();
                handler.post(new Runnable() {
                    public void run() {
                        if (temp != null) {
                            list.clear();
                            list.addAll(temp);
                            initData();
                        }
                    }
                });
            };
        }.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		friendListUIUpDate = null;
	}

	private void obtainFriend() {
		// A cancelled AsyncTask does not run onPostExecute, so an older refresh can't overwrite
		// the list after a newer one starts.
		if (friendListTask != null) {
			friendListTask.cancel(true);
			friendListTask = null;
		}
		friendListTask = new ObtainFriendListTask();
		friendListTask.execute();
	}

	PullDownView.OnRefreshListioner onRefreshListioner = new PullDownView.OnRefreshListioner() {

		@Override
		public void onRefresh() {
			obtainFriend();
		}

		@Override
		public void onLoadMore() {
		}
	};

	private void initView(View view) {
		mListView = (PinnedHeaderListView) view.findViewById(R.id.friends_display);

		mLetter = (BladeView) view.findViewById(R.id.friends_myletterlistview);
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {

			@Override
			public void onItemClick(String s) {
				if (s != null) {
					if (s != null && mIndexer != null) {
						if (mIndexer.get(s.toLowerCase()) != null) {
							// setSelection counts header rows, so the section start is shifted
							// past them; with two headers, a section starting at row 5 selects row
							// 7.
							mListView.setSelection(mIndexer.get(s.toLowerCase())
									+ mListView.getHeaderViewsCount());
						}
					}
				}
			}
		});
		
		addSearchEditeText(mListView);
		// Both headers are added before setAdapter, and the "maybe know" one only when the new
		// flag is set or stored followee records exist.
		List<NewFollwee> l = MaybeKnowDBApi.getNewFollweeList(MaybeKnowDBApi.OLD_DATA);
		if (ApplicationSettings.getHaveNewMaybeKnow() || (l != null && l.size() > 0)) {
			addMaybeKnow(mListView);
		}
		// mSections and mPositions are still null here; initData hands the adapter real ones later
		// through upDateSections.
		mAdapter = new TogetherFriendAdapter(activity, list, mSections, mPositions, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.listview_head, mListView, false));
		mListView.setOnItemClickListener(this);
	}

	Comparator<User> pinyinComparator = new Comparator<User>() {

		@Override
		public int compare(User arg0, User arg1) {
			// Orders users by their pinyin string with String.compareTo, which is case-sensitive,
			// so upper-case initials sort before lower-case ones.
			if (arg0 == null || arg1.getPy() == null) {
				return 0;
			}
			return arg0.getPy().compareTo(arg1.getPy());
		}
	};

	private void initData() {
		// New collections are built on every call, so sections that no longer have users
		// disappear; the adapter gets the new references in the posted runnable.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<User>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		if (list != null) {
			Collections.sort(list, pinyinComparator);
			for (int i = 0; i < list.size(); i++) {
				User user = list.get(i);
				// The section key is the first character of the pinyin, so getPy must return a
				// non-empty string for every user.
				String firstName = user.getPy().substring(0, 1);
				if (firstName.matches(FORMAT)) {
					if (mSections.contains(firstName)) {
						mMap.get(firstName).add(user);
					} else {
						mSections.add(firstName);
						List<User> list = new ArrayList<User>();
						list.add(user);
						mMap.put(firstName, list);
					}
				} else {
					if (mSections.contains("#")) {
						mMap.get("#").add(user);
					} else {
						mSections.add("#");
						List<User> list = new ArrayList<User>();
						list.add(user);
						mMap.put("#", list);
					}
				}
			}
			// Moves "#" to the end, whatever its place in the list; for example, [#, a, b] becomes
			// [a, b, #].
			if (mSections.contains("#")) {
				mSections.remove("#");
				mSections.add("#");
			}
			// Each section starts where the previous ones end: sections a with 3 users and b with
			// 2 get positions 0 and 3.
			int position = 0;
			for (int i = 0; i < mSections.size(); i++) {
				mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
				Log.i(TAG, mSections.get(i) + "  " + position);
				mPositions.add(position);// 首字母在listview中位置，存入list中
				position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
			}
		}
		// The adapter gets the new sections and redraws through the handler rather than within
		// this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.upDateSections(mSections, mPositions);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void addSearchEditeText(final ListView listView) {
		View v = LayoutInflater.from(activity).inflate(R.layout.mutual_powder_search_layout, null);
		EditText editText = (EditText) v.findViewById(R.id.mutual_search_edittext);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on the main thread for every change: non-empty text asks FriendsApi for
				// matches, while empty text restores the full list from the database.
				if (s != null) {
                    List<User> userList;
                    if (s.length() > 0) {
                        userList = FriendsApi.searchMutualPowderFor(s.toString());
                    } else {
                        userList = FriendsDBApi.getMutualPowderlist();
                    }
					if (list != null) {
						list.clear();
						mAdapter.notifyDataSetChanged();
					}
					if (userList != null) {
						list.addAll(userList);
						mAdapter.notifyDataSetChanged();
					}
					initData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Added before the "maybe know" header, so the search box is the top row.
		listView.addHeaderView(v);
	}

	/**
	 * 添加可能认识的人
	 * 
	 * @param listView
	 */
	private void addMaybeKnow(final ListView listView) {
		View maybeView = LayoutInflater.from(activity).inflate(R.layout.maybe_know_item, null);
		// The new-item mark shows only while the flag is set; a click hides the mark and clears
		// the flag before opening MaybeKnower.
		if (ApplicationSettings.getHaveNewMaybeKnow()) {
			maybeView.findViewById(R.id.remind_new).setVisibility(View.VISIBLE);
		}
		maybeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.findViewById(R.id.remind_new).setVisibility(View.GONE);
				ApplicationSettings.setHaveNewMaybeKnow(false);
				Intent intent = new Intent(activity, MaybeKnower.class);
				UIUtil.startActivityForAnim(activity, intent);
			}
		});
		listView.addHeaderView(maybeView);
	}

	class ObtainFriendListTask extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected List<User> doInBackground(Void... arg0) {
			return FriendsApi.getMutualPowderList(true);
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			// A null result keeps the current list, but the pull-down indicator is reset in every
			// case.
			if (result != null) {
				if (list != null) {
					list.clear();
				}
				mAdapter.notifyDataSetChanged();
				list.addAll(result);
				initData();
			}
			downView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's adapter is used instead of mAdapter because, with header rows, the position
		// includes them and the parent's adapter accounts for that offset.
		User user = (User) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, UserPage.class);
		intent.putExtra(Constants.USER_KEY, user);
		UIUtil.startActivityForAnim(activity, intent);
	}

	/**
	 * Set in onResume and cleared in onPause, so it holds the fragment only while it is resumed.
	 */
	private static FriendListUIUpDate friendListUIUpDate;

	/**
	 * Calls upDate on the caller's thread, so the database read and the list change happen there.
	 */
	public static void upDateUI() {
		if (friendListUIUpDate != null) {
			friendListUIUpDate.upDate();
		}
	}

	/**
	 * 创建用来通知checkbox改变的接口，以及相应的方法
	 */
	public interface OnItemCheckBoxChange extends Serializable {
		void onChange(List<User> userList);
	}

	@Override
	public void upDate() {
		// Unlike onResume, this reads the database on the calling thread, and initData runs even
		// when the read returns null.
		List<User> tpm = FriendsDBApi.getMutualPowderlist();
		if (tpm != null) {
			list.clear();
			list.addAll(tpm);
		}
		initData();
	}

}
