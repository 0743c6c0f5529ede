/*
 * Backs a contacts-style ListView that merges new-friend entries with regular users and sorts them
 * by pinyin. It draws a header above the first row and above each change of first letter. setList
 * builds the sorted array. setListSearchUsers installs a search list that, while non-null, takes
 * over getCount, getItem and getView. ViewHolder binds one row and tags its avatar and row views
 * with the shown User. A tap on the avatar opens a profile page, and a tap on the row opens
 * ImActivity. getPositionForSection lets the list jump to the first user with a given initial.
 */
package com.zalrano.paopaoshow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.OtherMainPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserNew;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.ImageManager;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MutualPowderAdapter extends BaseAdapter implements SectionIndexer {
	private static final String TAG = "MutualPowderAdapter";

	/**
	 * Sorted merge of new-friend and regular users, or null when setList got no users. UserNew
	 * entries can be stored here as User because UserNew extends User.
	 */
	public User[] mUsers = null;
	/**
	 * While non-null, this list is shown instead of mUsers, in its given order and without
	 * headers.
	 */
	public ArrayList<User> mUsersSearch = null;

	/**
	 * Orders users by getPy. It returns 0 when lhs is null or rhs has no pinyin, so such pairs
	 * count as equal.
	 */
	private Comparator<User> mPinyinComparator = null;
	/**
	 * Buffer used only inside setList; it is cleared before and after each merge.
	 */
	private ArrayList<User> mListTemp = null;

	private Activity _act;
	/**
	 * Only stored and returned within this class.
	 */
	private boolean bIsHideData;

	/**
	 * The ListView's context must be an Activity; it is cast once and used to inflate rows.
	 */
	public MutualPowderAdapter(ListView listview) {
		_act = (Activity) listview.getContext();
		mPinyinComparator = new Comparator<User>() {

			public int compare(User lhs, User rhs) {
				if (lhs != null && rhs.getPy() != null) {
					return lhs.getPy().compareTo(rhs.getPy());
				} else
					return 0;
			}

		};
		mListTemp = new ArrayList<User>();
		bIsHideData = false;
	}

	/**
	 * Pass null to go back to the full sorted list. Neither this method nor setList calls
	 * notifyDataSetChanged, so callers must refresh the list themselves.
	 */
	public void setListSearchUsers(ArrayList<User> users) {
		mUsersSearch = users;
	}

	/**
	 * Reuses convertView and its ViewHolder tag when one is given.
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = _act.getLayoutInflater().inflate(R.layout.mutual_powder_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mUsersSearch != null)
			holder.updateView(mUsersSearch, position);
		else
			holder.updateView(mUsers, position);

		return convertView;
	}

	/**
	 * If both inputs are null or empty, mUsers becomes null. Otherwise new friends are appended
	 * before regular users and the array is sorted. Arrays.sort on objects is stable, so users
	 * that compare equal keep this order, with new friends ahead of regular users.
	 */
	public void setList(ArrayList<UserNew> usersNew, ArrayList<User> users) {
		if (((usersNew == null || usersNew.size() == 0) && (users == null || users.size() == 0)))
			mUsers = null;
		else {
			mListTemp.clear();
			if (usersNew != null && usersNew.size() > 0) {
				mListTemp.addAll(usersNew);
				Log.i(TAG, "\t newUserList.size() --> " + usersNew.size());
			}

			if (users != null && users.size() > 0) {
				mListTemp.addAll(users);
				Log.i(TAG, "\t list.size() --> " + users.size());
			}

			mUsers = new User[mListTemp.size()];
			mListTemp.toArray(mUsers);
			Arrays.sort(mUsers, mPinyinComparator);
			mListTemp.clear();
		}
	}

	@Override
	public int getCount() {
		if (mUsersSearch != null)
			return mUsersSearch.size();
		return mUsers == null ? 0 : mUsers.length;
	}

	@Override
	public Object getItem(int position) {
		if (mUsersSearch != null)
			return mUsersSearch.get(position);
		return mUsers[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * getSections returns null and getSectionForPosition always returns 0, so only
	 * getPositionForSection carries section data.
	 */
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans mUsers, ignoring any search list, for the first user whose display initial equals
	 * section as a char. It returns that index plus one, or -1 when nothing matches or there is no
	 * data. Example: with initials A, B, B, section 'B' returns 2.
	 */
	public int getPositionForSection(int section) {
		if (mUsers != null) {
			for (int i = 0; i < mUsers.length; i++) {
				char firstChar = mUsers[i].getDisplayNameFirstChar();
				if (firstChar == section) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	public int getSectionForPosition(int arg0) {
		return 0;
	}

	public boolean isHideData() {
		return bIsHideData;
	}

	public void setHideData(boolean isHideData) {
		this.bIsHideData = isHideData;
	}

	/**
	 * Static, so it holds no adapter reference. It keeps one row's views and is the click listener
	 * for both the avatar and the whole row.
	 */
	public static class ViewHolder implements View.OnClickListener {

		private View mRootView;
		private View mItemView;
		private ImageView avatar;
		private TextView nickname;
		private TextView sign;
		private ImageView gender;
		private TextView mNewFriendsTitleTextView;
		private TextView mLettersTitleTextView;

		public ViewHolder(View view) {
			mRootView = view;
			mItemView = view.findViewById(R.id.mutual_powder_root_layout);
			mNewFriendsTitleTextView = (TextView) view.findViewById(R.id.mutual_powder_item_new_friends_textview);
			mLettersTitleTextView = (TextView) view.findViewById(R.id.mutual_powder_item_letters_textview);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			nickname = (TextView) view.findViewById(R.id.nick_name);
			sign = (TextView) view.findViewById(R.id.sign);
			gender = (ImageView) view.findViewById(R.id.gender);

			avatar.setOnClickListener(this);
			mItemView.setOnClickListener(this);
		}

		/**
		 * The UserNew test must come first: a UserNew is also a User, so the reverse order would
		 * never reach updateViewNew. The log branch runs only for a null element, because
		 * instanceof is false for null.
		 */
		public void updateView(User[] users, int position) {
			if (position < users.length) {
				if (users[position] instanceof UserNew) {
					updateViewNew(users, position);
				} else if (users[position] instanceof User) {
					updateViewUser(users, position);
				} else
					Log.d(TAG, "\t list[position] = " + users[position]);
			}
		}

		/**
		 * For search rows, any non-null user gets both headers hidden and a transparent
		 * background, which clears what a recycled view may still show.
		 */
		public void updateView(ArrayList<User> users, int position) {
			if (users != null) {
				if (position < users.size()) {
					User user = users.get(position);
					if (user instanceof User) {
						mNewFriendsTitleTextView.setVisibility(View.GONE);
						mLettersTitleTextView.setVisibility(View.GONE);
						mRootView.setBackgroundColor(Color.TRANSPARENT);
						updateViewUser(user);
					}
				}
			}
		}

		/**
		 * Shows the User wrapped inside the UserNew, so the click tags hold that inner user. Only
		 * position 0 shows the new-friends header, and each new-friend row gets a fixed opaque
		 * highlight color.
		 */
		private void updateViewNew(User[] users, int position) {
			Log.i(TAG, "updateViewNew");
			if (position < users.length) {
				UserNew userNew = (UserNew) users[position];
				if (userNew != null) {
					updateViewUser(userNew.getUser());
					if (position == 0) {
						mLettersTitleTextView.setVisibility(View.GONE);
						mNewFriendsTitleTextView.setVisibility(View.VISIBLE);
					} else {
						mLettersTitleTextView.setVisibility(View.GONE);
						mNewFriendsTitleTextView.setVisibility(View.GONE);
					}
					mRootView.setBackgroundColor(0xFFFFF6D9);
				}
			}
		}

		private void updateViewUser(User[] users, int position) {
			Log.i(TAG, "updateViewUser");
			if (position < users.length) {
				User user = users[position];
				if (user != null) {
					updateViewUser(user);
					mNewFriendsTitleTextView.setVisibility(View.GONE);
					// A letter header appears on the first row, on the first regular user after a
					// new friend, and wherever the initial differs from the previous row's.
					// position == 0 is checked first, so users[position - 1] is never read at
					// index -1. Example: previous 'A' and current 'A' hide the header, while
					// current 'B' shows B.
					if (position == 0 || users[position - 1] instanceof UserNew) {
						mLettersTitleTextView.setVisibility(View.VISIBLE);
						mLettersTitleTextView.setText(String.valueOf(user.getDisplayNameFirstChar()));
					} else {
						char letter0 = users[position - 1].getDisplayNameFirstChar();
						char letter = user.getDisplayNameFirstChar();
						if (letter == letter0)
							mLettersTitleTextView.setVisibility(View.GONE);
						else {
							mLettersTitleTextView.setVisibility(View.VISIBLE);
							mLettersTitleTextView.setText(String.valueOf(letter));
						}

					}
					// Resets the background because a recycled view may still carry the new-friend
					// highlight.
					mRootView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		/**
		 * Sets the tags that onClick reads. Any gender other than M in either case, null included,
		 * shows the f icon.
		 */
		private void updateViewUser(User user) {
			ImageManager.getInstance().download(user.getAvatar(), avatar);
			avatar.setTag(user);
			mItemView.setTag(user);
			nickname.setText(user.getNickname());
			sign.setText(user.getSignature());
			if ("M".equalsIgnoreCase(user.getGender())) {
				gender.setImageResource(R.drawable.m);
			} else {
				gender.setImageResource(R.drawable.f);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avatar:
				User user = (User) v.getTag();
				Log.i(TAG, JsonUtls.BeanToJson(user));
				Log.i(TAG, MApplication.getInstance().getMyUserID());
				// When the id equals MApplication's getMyUserID value under ==, OtherMainPage
				// opens directly with the User as an extra. Otherwise UIUtil.startToOtherMainPage
				// handles the navigation.
				if (user.getId() == MApplication.getInstance().getMyUserID()) {
					Intent intent = new Intent(mRootView.getContext(), OtherMainPage.class);
					intent.putExtra(Constants.USER_KEY, user);
					UIUtil.startActivityForAnim(mRootView.getContext(), intent);
				} else {
					UIUtil.startToOtherMainPage(mRootView.getContext(), user);
				}

				break;
			case R.id.mutual_powder_root_layout:
				// A tap anywhere else on the row reads the same tagged User and opens ImActivity
				// for it.
				user = (User) v.getTag();
				Intent intent = new Intent(mRootView.getContext(), ImActivity.class);
				intent.putExtra(Constants.USER_KEY, user);
				UIUtil.startActivityForAnim(mRootView.getContext(), intent);
				break;
			}
		}
	}
}
