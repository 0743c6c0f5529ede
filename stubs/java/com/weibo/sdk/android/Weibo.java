// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): the app's Weibo registration (app key
// and redirect URL). Weibo sign-in is not rebuilt; see sso.SsoHandler.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
