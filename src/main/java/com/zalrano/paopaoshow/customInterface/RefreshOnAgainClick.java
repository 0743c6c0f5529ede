package com.zalrano.paopaoshow.customInterface;

/**
 * 当前的刷新功能需要点击空白处才可以刷新重新请求。
 */
public interface RefreshOnAgainClick {
	/**
	 * 点击网络失败提示信息，重新刷新的方法
	 */
	void refreshAnginClick();
}
