// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): a failure of the sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
