/*
 * Serves the mutual-follow user list from the network or from the local store in
 * MutualPowderDBApi. Network replies with rsp "1" are written to the store as USER_TYPE_MUTU_. It
 * also files single users under a type chosen from the saved login data's im_friends and friends
 * lists. When a user is marked mutual, it sends a broadcast and adds that id to the saved
 * im_friends list.
 */
package com.zalrano.paopaoshow.ppsapi;

import android.content.Intent;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFriendsListRequest;
import com.zalrano.paopaoshow.beans.UserFriendsListResponse;
import com.zalrano.paopaoshow.db.MutualPowderDBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;

public class MutualPowderApi {
	
	private static final String TAG = "MutualPowderApi";
	
	//互相关注，新的。
	public static final int USER_TYPE_MUTU_NEW = 0;
	
	//互相关注,查看过。
	public static final int USER_TYPE_MUTU_ = 1;
	
	//IM
	public static final int USER_TYPE_IM = 2;
	
	//单方面关注
	public static final int USER_TYPE_UN = 3;

	/**
	 * 获取互粉列表
	 */
	public static List<User> getMutualPowderList(boolean isRefresh) {
		List<User> list = null;
		// On refresh the network is tried first and the store is the fallback, and otherwise the
		// order is reversed. An empty list counts the same as null, so both sources can be tried,
		// and the second result is returned even when it is empty.
		if (isRefresh) {
			list = getMutualPowderListForNet();
			if (null == list || list.size() < 1) {
				list = getMutualPowderListForDataBase(USER_TYPE_MUTU_);
			}
		} else {
			list = getMutualPowderListForDataBase(USER_TYPE_MUTU_);
			if (null == list || list.size() < 1) {
				list = getMutualPowderListForNet();
			}
		}
		return list;
	}
	
	public static List<User> getNewMutualPowderList() {
		// New mutual follows come only from the store, and no network call is made.
		List<User> list = getMutualPowderListForDataBase(USER_TYPE_MUTU_NEW);
		return list;
	}
	
	
	public static List<User> searchMutualPowderFor(String condition) {
		return MutualPowderDBApi.search(condition);
	}
	
	
	public static void inserOrUpdate(User user, int type) {
		MutualPowderDBApi.inserOrUpdate(user, type);
	}
	
	
	
	public static void up2Mutual(boolean isMutual, int user_id) {
		MutualPowderDBApi.up2Mutual(isMutual, user_id);
		
		MApplication app = MApplication.getInstance();
		Intent intent = new Intent();
		intent.setAction("com.zalrano.paopaoshow.fragment");
		// Listeners get isMutual in the mutual_new extra.
		intent.putExtra("mutual_new", isMutual);
		app.sendBroadcast(intent);
		LoginResponse user = ISS.getUserFromFile();
		// The saved login data must exist here, or this line throws.
		List<Integer> im_friends = user.getData().getIm_friends();
		// If the saved list is null the id is not recorded, an id already present is skipped, and
		// the file is rewritten only when an id is added.
		if (null != im_friends) {
			if(!im_friends.contains(new Integer(user_id))){
				im_friends.add(new Integer(user_id));
				user.getData().setIm_friends(im_friends);
				ISS.saveUserDate(app, user);
			}
		}
	}
	
	private static List<User> getMutualPowderListForNet(){
		List<User> users = null;
		UserFriendsListRequest bean = new UserFriendsListRequest();
		List<NameValuePair> params=HttpUtils.getNVlist();
		params.add(new BasicNameValuePair("json",JsonUtls.BeanToJson(bean)));
		String response = HttpUtils.ExecuteHttpPost(null, params);
		// The reply is parsed here for the return value and again in putInDataBase for storing, so
		// users come back even when rsp is not "1", but only replies with rsp "1" reach the store.
		UserFriendsListResponse res = JsonUtls.JsonToObject(response, UserFriendsListResponse.class);
		Log.i(TAG, response);
		if (null != response) {
			putInDataBase(response);
		}
		if (null != res) {
			users = res.getData();
		}
		return users;
	}
	
	private static void putInDataBase(String json) {
		UserFriendsListResponse res = JsonUtls.JsonToObject(json, UserFriendsListResponse.class);
		if (null != res && "1".equals(res.getRsp())) {
			MutualPowderDBApi.putUserList(res.getData(), USER_TYPE_MUTU_);
		}
	}
	
	private static List<User> getMutualPowderListForDataBase(int type) {
		return MutualPowderDBApi.getMutualPowderlist(type);
	}
	
	
	public static boolean hasUser(int user_id) {
		return MutualPowderDBApi.hasUser(user_id);
	}
	
	public static void putUser(User user) {
		// A user already in the store is left as it is, and its type is not updated.
		if (!hasUser(user.getId())) {
			LoginResponse res = ISS.getUserFromFile();
			List<Integer> im_friends = res.getData().getIm_friends();
			// An id in im_friends gives USER_TYPE_IM, otherwise an id in friends gives
			// USER_TYPE_MUTU_, and otherwise USER_TYPE_UN. The friends list must be non-null when
			// this branch reaches it.
			if (null != im_friends && im_friends.contains(user.getId())) {
				inserOrUpdate(user, USER_TYPE_IM);
			} else {
				List<Integer> friends = res.getData().getFriends();
				if (friends.contains(user.getId())) {
					inserOrUpdate(user, USER_TYPE_MUTU_);
				} else {
					inserOrUpdate(user, USER_TYPE_UN);
				}
			}
		}
	}

}
