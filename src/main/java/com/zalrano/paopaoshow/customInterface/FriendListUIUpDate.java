/*
 * A single-method callback that a friend-list screen implements so that others can make it reload.
 */
package com.zalrano.paopaoshow.customInterface;

public interface FriendListUIUpDate {

	/**
	 * 切换到fragment上时刷新当前数据，即更新当前好友列表界面
	 */
	void upDate();
}
