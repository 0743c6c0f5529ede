/*
 * Static entry points for app launch, activity resume and pause, and analytics events, each gated
 * by CYOU_ANALYTIC_SWITCH. A static initializer sets that switch to true, and because it is public
 * and non-final, any caller can change it at runtime. The onEvent overloads take an event id with
 * zero to three key/value pairs. The overloads that take pairs pack them into a HashMap, and the
 * one- and two-pair forms also log their arguments under TAG.
 */
package com.zalrano.paopaoshow.cy;

import android.app.Activity;
import android.content.Context;

import com.zalrano.paopaoshow.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class PB_CYAgent {
	private static final String TAG = "PB_CYA";
	public static boolean CYOU_ANALYTIC_SWITCH;


	static {
		CYOU_ANALYTIC_SWITCH = true;
	}

	public static void launchApp(Context ctx) {

		if (CYOU_ANALYTIC_SWITCH) {//1.初始化
		}
	}



	public static void onResume(Activity activity) {
		if (CYOU_ANALYTIC_SWITCH) {//当前的进入

		}
	}

	public static void onPause(Activity activity) {
		if (CYOU_ANALYTIC_SWITCH) {//当前的退出

		}
	}

	public static void onEvent(Activity activity, String event_id) {//没有参数的event
		if (CYOU_ANALYTIC_SWITCH) {

		}
	}

	public static void onEvent(Activity activity, String event_id,
			Map<String, String> key_values) {
		if (CYOU_ANALYTIC_SWITCH) {

		}
	}

	public static void onEvent(Activity activity, String eventId, String key1,
			String value1) {
		// Logging and map building run before the switch check, so they still happen when the
		// switch is false.
		Log.i(TAG, "eventId: " + eventId);
		Log.i(TAG, "key1: " + key1);
		Log.i(TAG, "value1: " + value1);

		Map<String, String> key_values = new HashMap<String, String>();
		// HashMap accepts a null key or value, so missing arguments do not throw here.
		key_values.put(key1, value1);
		if (CYOU_ANALYTIC_SWITCH) {

		}
	}

	public static void onEvent(Activity activity, String eventId, String key1,
			String key2, String value1, String value2) {
		Log.i(TAG, "eventId: " + eventId);
		Log.i(TAG, "key1: " + key1);
		Log.i(TAG, "value1: " + value1);
		Log.i(TAG, "key2: " + key2);
		Log.i(TAG, "value2: " + value2);

		Map<String, String> key_values = new HashMap<String, String>();
		// A repeated key overwrites the earlier one: with key1 equal to key2 the map keeps one
		// entry holding value2.
		key_values.put(key1, value1);
		key_values.put(key2, value2);
		if (CYOU_ANALYTIC_SWITCH) {

		}
	}

	/**
	 * All keys come first, then all values in the same order. This overload builds its map without
	 * logging.
	 */
	public static void onEvent(Activity activity, String eventId, String key1,
			String key2, String key3, String value1, String value2,
			String value3) {

		Map<String, String> key_values = new HashMap<String, String>();
		key_values.put(key1, value1);
		key_values.put(key2, value2);
		key_values.put(key3, value3);
		if (CYOU_ANALYTIC_SWITCH) {

		}
	}

}
