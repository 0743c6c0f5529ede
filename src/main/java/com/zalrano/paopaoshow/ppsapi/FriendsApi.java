/*
 * Keeps a local friends table in step with the server and with the logged-in user's id lists.
 * getMutualPowderList reads from the network or the database, falling back to the other when the
 * first yields nothing. A network read also stores a successful response in the database. The
 * remaining methods wrap FriendsDBApi, and putUser and up2Mutual consult the id lists held in
 * MApplication's login response.
 */
package com.zalrano.paopaoshow.ppsapi;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.LoginResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.beans.UserFriendsListRequest;
import com.zalrano.paopaoshow.beans.UserFriendsListResponse;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.utils.HttpUtils;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;

public class FriendsApi {
	/**
	 * Friend type codes stored through FriendsDBApi; putUser chooses among the last three.
	 */
	public static final int USER_TYPE_MUTU_NEW = 0;
	public static final int USER_TYPE_MUTU_ = 1;
	public static final int USER_TYPE_IM = 2;
	public static final int USER_TYPE_UN = 3;
	private static final  String TAG = "MutualPowderApi";
	public static List<User> getMutualPowderList(boolean isRefresh) {
		List<User> friends = null;
		// A refresh prefers the network and falls back to the cache when the result is null or
		// empty; otherwise the order is reversed, so an empty cache triggers a network fetch.
		if (isRefresh) {
			friends = getMutualPowderListForNet();
			if (friends == null || friends.size() < 1) {
				friends = getMutualPowderListForDataBase();
			}
		} else {
			friends = getMutualPowderListForDataBase();
			if (friends == null || friends.size() < 1) {
				friends = getMutualPowderListForNet();
			}
		}
		return friends;
	}

	public static List<User> searchMutualPowderFor(String key) {
		return FriendsDBApi.search(key);

	}

	public static void inserOrUpdate(User user, int friends_type) {
		FriendsDBApi.inserOrUpdate(user, friends_type);

	}

	public static void inserUser(User user, int friends_type) {
		FriendsDBApi.inserUser(user, friends_type);

	}

	public static void Update(User user) {
		FriendsDBApi.upDataUser(user);

	}

	/**
	 * After the database update, the id is added to the login response's im_friends list if absent
	 * and the response is saved through ISS, so later putUser calls classify it as IM.
	 */
	public static void up2Mutual(boolean isadd, int user_id) {
		FriendsDBApi.up2Mutual(isadd, user_id);
		MApplication app = MApplication.getInstance();
		LoginResponse rsp = app.getLoginResponse();
		List<Integer> imlist = rsp.getData().getIm_friends();
		if (imlist != null && !imlist.contains(new Integer(user_id))) {
			imlist.add(new Integer(user_id));
			rsp.getData().setIm_friends(imlist);
			ISS.saveUserDate(app, rsp);
		}
	}

	private static List<User> getMutualPowderListForNet() {
		List<User> users = null;
		UserFriendsListRequest req = new UserFriendsListRequest();
		List<NameValuePair> nvs = HttpUtils.getNVlist();
		nvs.add(new BasicNameValuePair("json", JsonUtls.BeanToJson(req)));
		// The raw response string is parsed here for the returned list and parsed again in
		// putInDataBase, which stores it only when rsp equals "1".
		String ret = HttpUtils.ExecuteHttpPost(null, nvs);

		UserFriendsListResponse resp = JsonUtls.JsonToObject(ret, UserFriendsListResponse.class);
		if (ret != null) {
			putInDataBase(ret);

		}
		if (resp != null) {
			users = resp.getData();
		}
		return users;
	}

	private static void putInDataBase(String json_string) {
		UserFriendsListResponse resp = JsonUtls.JsonToObject(json_string, UserFriendsListResponse.class);
		if (resp != null) {
			if ("1".equals(resp.getRsp())) {
				List<User> outuserlisr = resp.getData();
				FriendsDBApi.putUserList(outuserlisr);
				for (User u : outuserlisr) {
					Log.i(TAG, u.getNickname());

				}
			}
		}
	}

	public static List<User> getMutualPowderListForDataBase() {
		return FriendsDBApi.getMutualPowderlist();
	}

	public static boolean hasUser(int user_id) {
		return FriendsDBApi.hasUser(user_id);

	}

	public static void putUser(User user) {
		// Only users not yet stored are inserted: USER_TYPE_IM if the id is in im_friends, else
		// USER_TYPE_MUTU_ if it is in friends, else USER_TYPE_UN; an id in both lists is stored as
		// IM.
		if (!hasUser(user.getId())) {
			LoginResponse rsp = MApplication.getInstance().getLoginResponse();
			List<Integer> imlist = rsp.getData().getIm_friends();
			if (imlist != null && imlist.contains(user.getId())) {
				inserOrUpdate(user, USER_TYPE_IM);
			} else {
				List<Integer> mutulist = rsp.getData().getFriends();
				if (mutulist.contains(user.getId())) {
					inserOrUpdate(user, USER_TYPE_MUTU_);
				} else {
					inserOrUpdate(user, USER_TYPE_UN);
				}
			}
		}
	}
}
