package com.zalrano.paopaoshow.utils;

import com.zalrano.paopaoshow.PaopaoshowConfig;

/**
 * The app's log: forwards to android.util.Log only while PaopaoshowConfig.LOG_ON_OFF is on.
 * Any message, null included, is logged as its String.valueOf.
 */
public class Log {

	private static final String TAG = "PaoPaoShow";

	public static void i(String tag, Object msg) {
		if (PaopaoshowConfig.LOG_ON_OFF) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, Object msg, Throwable tr) {
		if (PaopaoshowConfig.LOG_ON_OFF) {
			android.util.Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(Object msg) {
		i(TAG, msg);
	}

	public static void v(Object msg) {
		if (PaopaoshowConfig.LOG_ON_OFF) {
			android.util.Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, Object msg) {
		if (PaopaoshowConfig.LOG_ON_OFF) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Object msg) {
		if (PaopaoshowConfig.LOG_ON_OFF) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
