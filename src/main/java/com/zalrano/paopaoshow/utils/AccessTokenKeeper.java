package com.zalrano.paopaoshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Owner of the preferences file that holds the Weibo access token.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * Empties the token preferences (used at logout).
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}
}
