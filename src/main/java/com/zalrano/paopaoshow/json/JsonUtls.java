package com.zalrano.paopaoshow.json;

import com.google.gson.Gson;
import com.zalrano.paopaoshow.utils.Log;

/**
 * Turns beans into the JSON the server takes (the form field "json") and its replies back into
 * beans. Mapping is by field name, so a bean's fields are named exactly as the JSON keys; the
 * non-static inner Data classes of the beans are handled as well.
 */
public class JsonUtls {

	private static final String TAG = "JsonUtls";

	private static final Gson gson = new Gson();

	/**
	 * @return the bean as JSON, or null if it cannot be written.
	 */
	public static String BeanToJson(Object bean) {
		try {
			return gson.toJson(bean);
		} catch (Exception e) {
			Log.e(TAG, "BeanToJson: " + e);
			return null;
		}
	}

	/**
	 * @return the bean read from json, or null when json is null, empty or not a JSON text of that
	 *         shape (an error page, a cut-off reply). It never throws.
	 */
	public static <T> T JsonToObject(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			Log.e(TAG, "JsonToObject " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}
}
