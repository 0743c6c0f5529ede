/*
 * Shows users in a sectioned list whose current section header stays pinned at the top while
 * scrolling. Sections are given as two parallel lists: section titles, and the adapter position
 * where each section starts, sorted ascending. getSectionForPosition and getPositionForSection map
 * between these lists and drive both the inline row headers in getView and the pinned header.
 * onScroll passes the first visible row, minus the list's header views, to PinnedHeaderListView.
 * That view then calls getPinnedHeaderState and configurePinnedHeader to draw the header.
 * upDateSections swaps both section lists.
 */
package com.zalrano.paopaoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;
import com.zalrano.paopaoshow.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TogetherFriendAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private List<User> list;
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	/**
	 * Position for which the pinned header is hidden, or -1 for none; getPinnedHeaderState resets
	 * it to -1 as soon as any other valid position is asked about.
	 */
	private int mLocationPosition = -1;
	Context context;
	private ListView listView;
	static private final String TAG = "TogetherFriendAdapter";
	public List<Integer> tempList;

	public TogetherFriendAdapter(Context context, List<User> list, 
			List<String> friendsSections, List<Integer> friendsPositions,
			ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mFriendsSections = friendsSections;
		this.mFriendsPositions = friendsPositions;
		this.context = context;
		this.listView = listView;
		tempList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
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
		final HoldView holdView;
		int section = getSectionForPosition(position);
		final User user = list.get(position);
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
			holdView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holdView.checkBox = (CheckBox)convertView.findViewById(R.id.user_choice);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		Log.i(TAG, "--" + position);
		// A row shows its inline header only when it is the first row of its section: with starts
		// [0, 3, 7], only rows 0, 3 and 7 do.
		if (getPositionForSection(section) == position) {
			holdView.mHeaderParent.setVisibility(View.VISIBLE);
			holdView.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			holdView.mHeaderParent.setVisibility(View.GONE);
		}

		holdView.nick_name.setText(user.getNickname());

		// Any gender value other than "m" in either case, null included, gets the female icon.
		if ("m".equalsIgnoreCase(user.getGender())) {
			holdView.gender.setImageResource(R.drawable.m);
		} else {
			holdView.gender.setImageResource(R.drawable.f);
		}
		ImageManager.getInstance().download(user.getAvatar(), holdView.avatar);

		holdView.checkBox.setVisibility(View.GONE);
		
		// The user is stored on the avatar view, and the click handler reads it from the tag, so
		// the page opened matches whatever user this recycled row now shows.
		holdView.avatar.setTag(user);
		holdView.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = (User) v.getTag();
				UIUtil.startToOtherMainPage(context, user, null,
						null);
				
			}
		});

		return convertView;
	}
	
	/**
	 * Removes every occurrence of the value from the list.
	 * 
	 * @param inputList list to clean
	 * @param Value value to delete
	 */

	public void delTempList(List<? extends Object> inputList, Object Value){
		// Each call removes one occurrence and then recurses until contains is false, so every
		// copy is removed, at the cost of one recursion level per match.
		if(inputList.contains(Value)){
			inputList.remove(Value);
			delTempList(inputList, Value);
		}
		
	}
	

	class HoldView {
		TextView nick_name;
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		ImageView avatar;
		ImageView gender;
		CheckBox checkBox;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem
					- listView.getHeaderViewsCount());
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		Log.i(TAG, realPosition + " ");
		// 0: 隐藏, 1: 显示, 2: 被下一个分组头顶起
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)
				|| (realPosition == 0 && listView.getHeaderViewsCount() > 0)) {
			return PINNED_HEADER_GONE;
		} else {
			mLocationPosition = -1;
		}

		int section = getSectionForPosition(realPosition);

		// Past the last section this returns -1, so the last section is never pushed up.
		int nextSectionPosition = getPositionForSection(section + 1);
		// On the row just before the next section starts, the header is drawn as being pushed up:
		// with starts [0, 3, 7], that happens at rows 2 and 6.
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

		// The title comes from the section containing the position, found by the same lookup
		// getView uses.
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
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// The binary search relies on mFriendsPositions being sorted ascending.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		Log.i(TAG, position + "-->" + index);
		// A miss returns -(insertion point) - 1, so -index - 2 gives the section whose start lies
		// just before the position. With starts [0, 3, 7] and position 5, the search gives -3, so
		// the result is section 1.
		return index >= 0 ? index : -index - 2;
	}

	public void upDateSections(List<String> friendsSections,
			List<Integer> friendsPositions) {
		// Both lists are swapped together, because each section index must address the matching
		// title and start position.
		this.mFriendsSections = friendsSections;
		this.mFriendsPositions = friendsPositions;
	}

}
