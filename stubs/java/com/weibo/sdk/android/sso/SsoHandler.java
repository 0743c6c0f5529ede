// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): Weibo sign-in is not rebuilt and
// nothing reaches Weibo or a network. authorize answers its listener on the main thread with a
// Bundle holding access_token, uid and expires_in (seconds, as a decimal string). uid and
// access_token derive from an id made once per install and kept in the app's SharedPreferences,
// so the same user signs in again on each login.
package com.weibo.sdk.android.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private static final String PREFS = "weibo_stand_in";
	private static final String KEY_INSTALL_ID = "install_id";
	/** 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private final Activity activity;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		String installId = installId();
		final Bundle values = new Bundle();
		values.putString("access_token", "2.00" + UUID.nameUUIDFromBytes(("token:" + installId).getBytes()).toString().replace("-", ""));
		// A ten-digit number, like Weibo's user ids.
		long uid = 1000000000L + (UUID.nameUUIDFromBytes(("uid:" + installId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE) % 9000000000L;
		values.putString("uid", String.valueOf(uid));
		values.putString("expires_in", EXPIRES_IN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** authorize answers without another activity, so there is never a result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private String installId() {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}
}
