package com.zalrano.paopaoshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.customInterface.RefreshOnAgainClick;
import com.zalrano.paopaoshow.cy.CYAgentConstants;
import com.zalrano.paopaoshow.cy.PB_CYAgent;
import com.zalrano.paopaoshow.cy.PB_CY_TOOLS;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/**
 * The messages tab: switches between chats (LastImRecordListFragment), comments
 * (CommentListFragment) and likes (PhotoLikeListFragment). Each list is created on first use and
 * then only hidden and shown, so it keeps its state. A red point marks a switch with something
 * new.
 */
public class XiaoxiFragment extends Fragment implements View.OnClickListener {

	private static final int TAB_CHAT = 1;
	private static final int TAB_COMMENT = 2;
	private static final int TAB_LIKE = 3;

	private Activity activity;
	private ImageView im_title, pinglun_title, zan_title;
	private ImageView im_red_point, pinglun_red_point, zan_red_point;
	private LastImRecordListFragment chatFragment;
	private CommentListFragment commentFragment;
	private PhotoLikeListFragment likeFragment;
	private int current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ADD_NEW_IM_REMIND);
		filter.addAction(Constants.ADD_NEW_COMMENT_REMIND);
		filter.addAction(Constants.ADD_NEW_PHOTO_LIKE_REMIND);
		filter.addAction(Constants.REMOVE_COMMENT_REMIND);
		filter.addAction(Constants.REMOVE_PHOTO_LIKE_REMIND);
		// Registered for as long as the fragment exists, so the points are right whenever the
		// tab is shown again.
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xiaoxi_fragment, container, false);
		im_title = (ImageView) view.findViewById(R.id.im_title);
		im_red_point = (ImageView) view.findViewById(R.id.im_red_point);
		pinglun_title = (ImageView) view.findViewById(R.id.pinglun_title);
		pinglun_red_point = (ImageView) view.findViewById(R.id.pinglun_red_point);
		zan_title = (ImageView) view.findViewById(R.id.zan_title);
		zan_red_point = (ImageView) view.findViewById(R.id.zan_red_point);
		view.findViewById(R.id.liaotian_area).setOnClickListener(this);
		view.findViewById(R.id.pinglun_area).setOnClickListener(this);
		view.findViewById(R.id.xihuan_area).setOnClickListener(this);
		if (current == 0) {
			// Opens on the chats unless only comments or only likes are new.
			if (!ApplicationSettings.hasImUnRead() && ApplicationSettings.hasNewComent()) {
				current = TAB_COMMENT;
			} else if (!ApplicationSettings.hasImUnRead() && ApplicationSettings.hasNewLikePhoto()) {
				current = TAB_LIKE;
			} else {
				current = TAB_CHAT;
			}
		}
		switchTab(current);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			RefreshOnAgainClick shown = getTabFragment(current);
			if (shown != null) {
				MainFragment.setRefreshOnAgainClick(shown);
			}
			setRedPoints();
		}
	}

	@Override
	public void onDestroy() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liaotian_area:
			PB_CYAgent.onEvent(activity, CYAgentConstants.XIAOXI_BTN_LIAOTIAN, CYAgentConstants.KEY_SEX,
					PB_CY_TOOLS.getGenderCYMyUser());
			switchTab(TAB_CHAT);
			break;
		case R.id.pinglun_area:
			PB_CYAgent.onEvent(activity, CYAgentConstants.XIAOXI_BTN_PINGLUN, CYAgentConstants.KEY_SEX,
					PB_CY_TOOLS.getGenderCYMyUser());
			switchTab(TAB_COMMENT);
			break;
		case R.id.xihuan_area:
			PB_CYAgent.onEvent(activity, CYAgentConstants.XIAOXI_BTN_ZAN, CYAgentConstants.KEY_SEX,
					PB_CY_TOOLS.getGenderCYMyUser());
			switchTab(TAB_LIKE);
			break;
		default:
			break;
		}
	}

	private RefreshOnAgainClick getTabFragment(int tab) {
		switch (tab) {
		case TAB_CHAT:
			return chatFragment;
		case TAB_COMMENT:
			return commentFragment;
		case TAB_LIKE:
			return likeFragment;
		default:
			return null;
		}
	}

	/**
	 * Shows the list of the tab, creating it on first use, and hides the other two. A list that
	 * already exists is reloaded when its point says something new has come; it also becomes the
	 * target of a repeated tap on the messages button.
	 */
	private void switchTab(int tab) {
		current = tab;
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (chatFragment != null && tab != TAB_CHAT) {
			ft.hide(chatFragment);
		}
		if (commentFragment != null && tab != TAB_COMMENT) {
			ft.hide(commentFragment);
		}
		if (likeFragment != null && tab != TAB_LIKE) {
			ft.hide(likeFragment);
		}
		switch (tab) {
		case TAB_CHAT:
			if (chatFragment == null) {
				chatFragment = new LastImRecordListFragment();
				ft.add(R.id.fragment_area, chatFragment);
			} else {
				ft.show(chatFragment);
				MainFragment.setRefreshOnAgainClick(chatFragment);
			}
			break;
		case TAB_COMMENT:
			if (commentFragment == null) {
				commentFragment = new CommentListFragment();
				ft.add(R.id.fragment_area, commentFragment);
			} else {
				ft.show(commentFragment);
				MainFragment.setRefreshOnAgainClick(commentFragment);
				if (ApplicationSettings.hasNewComent()) {
					commentFragment.externalRefresh();
				}
			}
			break;
		case TAB_LIKE:
			if (likeFragment == null) {
				likeFragment = new PhotoLikeListFragment();
				ft.add(R.id.fragment_area, likeFragment);
			} else {
				ft.show(likeFragment);
				MainFragment.setRefreshOnAgainClick(likeFragment);
				if (ApplicationSettings.hasNewLikePhoto()) {
					likeFragment.externalRefresh();
				}
			}
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();

		im_title.setSelected(tab == TAB_CHAT);
		pinglun_title.setSelected(tab == TAB_COMMENT);
		zan_title.setSelected(tab == TAB_LIKE);
		im_title.setAlpha(tab == TAB_CHAT ? 1f : 0.5f);
		pinglun_title.setAlpha(tab == TAB_COMMENT ? 1f : 0.5f);
		zan_title.setAlpha(tab == TAB_LIKE ? 1f : 0.5f);
		setRedPoints();
	}

	/**
	 * The chat list shows its own unread counts, so while it is on screen its flag is cleared.
	 * Comments and likes clear their flags when their lists load.
	 */
	private void setRedPoints() {
		if (im_red_point == null) {
			return;
		}
		if (current == TAB_CHAT && !isHidden()) {
			ApplicationSettings.setHasImUnread(false);
		}
		im_red_point.setVisibility(ApplicationSettings.hasImUnRead() ? View.VISIBLE : View.GONE);
		pinglun_red_point.setVisibility(ApplicationSettings.hasNewComent() ? View.VISIBLE : View.GONE);
		zan_red_point.setVisibility(ApplicationSettings.hasNewLikePhoto() ? View.VISIBLE : View.GONE);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setRedPoints();
		}
	};
}
