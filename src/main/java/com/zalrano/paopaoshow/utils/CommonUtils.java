package com.zalrano.paopaoshow.utils;

import android.content.Context;

public class CommonUtils {

	/**
	 * Converts dp to pixels for the screen density, rounding half up: at density 2, 125dp is
	 * 250px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
