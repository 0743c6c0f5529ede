/*
 * Lists friends grouped under section titles, with a header shown above the first row of each
 * section and a pinned header that follows scrolling. mFriendsSections holds the titles and
 * mFriendsPositions holds the starting row of each one. getSectionForPosition and
 * getPositionForSection translate between the two for getView and for the pinned-header callbacks.
 * In checkbox mode each toggle updates the shared DataSpace.mass_user map and the local tempList,
 * then reports the selected users to the fragment's callback; otherwise tapping an avatar opens
 * that user's page.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrano.paopaoshow.DataSpace;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.MultipleFriendListFragment;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MultipleFriendAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private static final String TAG = "MultipleFriendAdapter";
	private LayoutInflater inflater;
	private List<User> list;
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	/**
	 * Compared in getPinnedHeaderState, which sets it back to -1 once the early checks pass.
	 */
	private int mLocationPosition = -1;

	private ListView listView;
	Context context;
	MultipleFriendListFragment.OnItemCheckBoxChange onItemCheckBoxChange;
	/**
	 * When true, rows show checkboxes for picking several users; when false, checkboxes are hidden
	 * and the avatar opens the user's page.
	 */
	private boolean isShowCheckBox;//true 群发通知 false 群组聊天

	public MultipleFriendAdapter(Context context, List<User> list,
			List<String> friendsSections, List<Integer> friendsPositions,
			ListView listView,
			MultipleFriendListFragment.OnItemCheckBoxChange onItemCheckBoxChange,
			boolean isShowCheckBox) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.mFriendsSections = friendsSections;
		this.mFriendsPositions = friendsPositions;
		this.context = context;
		this.listView = listView;
		this.onItemCheckBoxChange = onItemCheckBoxChange;
		this.isShowCheckBox = isShowCheckBox;
		tempList = new ArrayList<Integer>();
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("getView", "getView");
		int section = getSectionForPosition(position);
		User user = list.get(position);
		HoldView holdView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_list_item_multiple,
					null);
			holdView = new HoldView();
			holdView.mHeaderParent = (LinearLayout) convertView
					.findViewById(R.id.friends_item_header_parent);
			holdView.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			holdView.mHeaderText = (TextView) convertView
					.findViewById(R.id.friends_item_header_text);
			holdView.gender = (ImageView) convertView
					.findViewById(R.id.gender);
			holdView.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			holdView.checkBox = (CheckBox) convertView
					.findViewById(R.id.user_choice);

			convertView.setTag(holdView);
		} else
			holdView = (HoldView) convertView.getTag();

		Log.i(TAG, "--" + position);
		// The header strip appears only on the first row of a section, where the section's start
		// position equals this row.
		if (getPositionForSection(section) == position) {
			holdView.mHeaderParent.setVisibility(View.VISIBLE);
			holdView.mHeaderText.setText(mFriendsSections.get(section));
		} else
			holdView.mHeaderParent.setVisibility(View.GONE);

		holdView.nick_name.setText(user.getNickname());
		// Any gender value other than "m" in any case, including null, gets the f icon.
		if ("m".equalsIgnoreCase(user.getGender()))
			holdView.gender.setImageResource(R.drawable.m);
		else
			holdView.gender.setImageResource(R.drawable.f);
		ImageManager.getInstance().download(user.getAvatar(),
				holdView.avatar);
		if (isShowCheckBox) {
			holdView.checkBox.setVisibility(View.VISIBLE);
			// The tag carries the current user into the listener, since both the row view and its
			// checkbox are recycled across positions.
			holdView.checkBox.setTag(user);
			// Checked state is taken from tempList, not from the recycled view. setChecked runs
			// while the listener from an earlier bind is still attached, and that listener reads
			// the tag set just above. It can therefore add the same id to tempList again, which is
			// why delTempList removes every copy.
			if (tempList.contains(user.getId())) {
				holdView.checkBox.setChecked(true);
			} else {
				holdView.checkBox.setChecked(false);
			}
			holdView.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							User user = (User) buttonView.getTag();
							if (isChecked) {
								DataSpace.mass_user.put(user.getId(), user);
								tempList.add(user.getId());
							} else {
								DataSpace.mass_user.remove(user.getId());
								delTempList(tempList, user.getId());
							}
							// Rebuilt from the whole shared map on each toggle, so the callback
							// receives every user in DataSpace.mass_user, not only those in this
							// list. It receives an empty list once the map is empty.
							List<User> temp = new ArrayList<User>();
							if (onItemCheckBoxChange != null
									&& DataSpace.mass_user != null
									&& DataSpace.mass_user.size() > 0) {
								Collection<User> c = DataSpace.mass_user
										.values();
								for (User user2 : c) {
									temp.add(user2);
								}
								Log.i(TAG, temp.size() + "  "
										+ temp.get(0).getNickname());
							}
							onItemCheckBoxChange.onChange(temp);
						}

						
					});
		} else {
			holdView.checkBox.setVisibility(View.GONE);
			holdView.avatar.setTag(user);
			holdView.avatar
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							User tagUser = (User) v.getTag();
							UIUtil.startToOtherMainPage(context, tagUser, null, null);
						}
					});
		}

		return convertView;
	}
	/**
	 * Ids of checked users, used to restore checkbox state when rows are rebound; the same id may
	 * appear more than once.
	 */
	public List<Integer> tempList;
	/**
	 * Removes every occurrence of o by repeating until none is left. Because o is typed Object,
	 * remove resolves to remove(Object) and matches by equals, not by index, even for Integer ids.
	 */
	public void delTempList(List<? extends Object> list, Object o) {
		if (list.contains(o)) {
			list.remove(o);
			delTempList(list, o);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracts the list's header views so the pinned header receives an adapter position
		// rather than a ListView position.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.configureHeaderView(firstVisibleItem
							- listView.getHeaderViewsCount());
		}
	}

	/**
	 * Returns GONE for positions before the data and for row 0 when the list has header views. It
	 * returns PUSHED_UP for the last row of a section, so the next title can push the pinned one
	 * away, and VISIBLE otherwise. With sections starting at 0, 3 and 7, position 2 is PUSHED_UP
	 * and position 4 is VISIBLE.
	 */
	@Override
	public int getPinnedHeaderState(int position) {

		int realPosition = position;
		Log.i(TAG, realPosition + " ");
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition))
			return PINNED_HEADER_GONE;
			if(realPosition == 0 && listView.getHeaderViewsCount() > 0)
				return PINNED_HEADER_GONE;
		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		// getPositionForSection returns -1 past the last section, so the final section is never
		// pushed up.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// Expects a position inside the list, since the section index is used directly as an array
		// index.
		String title = (String) getSections()[section];
		Log.i(TAG, "title:" + title);
		((TextView) header.findViewById(R.id.friends_list_header_text))
				.setText(title);
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for a section out of range, which getPinnedHeaderState reads as there being
		// no next section.
		if (section < 0 || section >= mFriendsSections.size()) {

			return -1;
		}

		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions outside 0 to getCount() - 1 have no section and give -1.
		if (position < 0 || position >= getCount())
			return -1;

		// Needs mFriendsPositions sorted ascending. An exact hit is a section start; otherwise
		// binarySearch returns -(insertion point) - 1, and -index - 2 gives the section just
		// before that point. With starts [0, 3, 7], position 5 yields -3, and -(-3) - 2 = 1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		Log.i(TAG, position + "-->" + index);
		return index >= 0 ? index : -index - 2;

	}

	/**
	 * Only swaps the references; rows and headers reflect the new sections once the list is
	 * redrawn.
	 */
	public void upDateSections(List<String> mFriendsSections,
			List<Integer> mFriendsPositions) {
		this.mFriendsSections = mFriendsSections;
		this.mFriendsPositions = mFriendsPositions;

	}

	class HoldView {
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		TextView nick_name;
		ImageView gender;
		ImageView avatar;
		CheckBox checkBox;
	}
}
