// Stand-in for the QQ Connect SDK (com.tencent.tauth): QQ sign-in and Qzone sharing are not
// rebuilt and nothing reaches QQ or a network. login answers its listener on the main thread with
// a JSONObject holding openid, access_token and expires_in (seconds, as a decimal string). openid
// and access_token derive from an id made once per install and kept in the app's
// SharedPreferences, so the same user signs in again on each login. shareToQzone answers
// onComplete on the main thread.
package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tencent {

	private static final String TAG = "TencentStandIn";
	private static final String PREFS = "tencent_stand_in";
	private static final String KEY_INSTALL_ID = "install_id";
	/** 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private final String appId;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String installId = installId();
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", hex("openid:" + installId));
			values.put("access_token", hex("token:" + installId));
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		accessToken = values.optString("access_token");
		Log.i(TAG, "login for app " + appId + " scope " + scope);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
		return 0;
	}

	/** Ends the session that login began. */
	public void logout(Context context) {
		accessToken = null;
	}

	/** login answers without another activity, so there is never a result to take. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		Log.i(TAG, "share to Qzone: " + params.getString("title") + " " + params.getString("targetUrl"));
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	private String installId() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}

	/** 32 upper-case hex digits derived from text. */
	private static String hex(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "").toUpperCase();
	}
}
