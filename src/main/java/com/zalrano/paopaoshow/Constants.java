package com.zalrano.paopaoshow;

/**
 * Keys, broadcast actions and third-party app ids shared by the screens.
 */
public class Constants {

	/**
	 * Intent/Bundle key of a serialized User.
	 */
	public static final String USER_KEY = "user";
	/**
	 * Intent key of the LoginResponse handed to the screen after login.
	 */
	public static final String LOGIN_INFO_FLAG = "login_info";
	/**
	 * Intent key of the text Login shows as a dialog title after a forced logout.
	 */
	public static final String LOGOUT_INFO_KEY = "logout_info";

	// Reminder broadcasts; every action differs from every other.
	public static final String ADD_NEW_IM_REMIND = "com.zalrano.paopaoshow.add_new_im_remind";
	public static final String ADD_NEW_COMMENT_REMIND = "com.zalrano.paopaoshow.add_new_comment_remind";
	public static final String ADD_NEW_FOLLOW_PHOTO_REMIND = "com.zalrano.paopaoshow.add_new_follow_photo_remind";
	public static final String ADD_NEW_FANS_REMIND = "com.zalrano.paopaoshow.add_new_fans_remind";
	public static final String ADD_NEW_PHOTO_LIKE_REMIND = "com.zalrano.paopaoshow.add_new_photo_like_remind";
	public static final String REMOVE_PHOTO_LIKE_REMIND = "com.zalrano.paopaoshow.remove_photo_like_remind";
	public static final String REMOVE_COMMENT_REMIND = "com.zalrano.paopaoshow.remove_comment_remind";

	// Third-party app ids (placeholders, as elsewhere in the code).
	public static final String WX_APPID = "YOUR_WEIXIN_APP_ID";
	public static final String X_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECTURL = "YOUR_WEIBO_REDIRECT_URL";
	/**
	 * Permissions asked for at QQ login.
	 */
	public static final String SCOPE = "all";

	/**
	 * Values of MApplication.setWhere_from_login; they match ApplicationSettings.LOGIN_TO_WEIBO/QQ.
	 */
	public static final int LOGIN_FROM_WEIBO = 1;
	public static final int LOGIN_FROM_QQ = 2;
}
