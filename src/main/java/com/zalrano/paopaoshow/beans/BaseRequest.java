package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

import com.zalrano.paopaoshow.MApplication;

/**
 * Envelope of every request: {"cmd":..,"sid":..,"headers":{"lang":..,"ua":..},"data":{..}}. The
 * data field lives in the subclasses. A plain BaseRequest (cmd set through setCmd) is the json part
 * of the multipart uploads.
 */
public class BaseRequest implements Serializable {

	private static final long serialVersionUID = -3372183725366587406L;

	/**
	 * Set by each subclass in its constructor.
	 */
	protected String cmd;
	private String sid;
	private Headers headers = new Headers();

	/**
	 * Takes the session id and a copy of the application's headers, so that a login site can
	 * reset them on its own request (setSid(""), getHeaders().setLang/setUa) without touching the
	 * application's. Without an application both stay empty.
	 */
	public BaseRequest() {
		MApplication application = MApplication.getInstance();
		if (application != null) {
			sid = application.getSid();
			Headers appHeaders = application.getHeaders();
			if (appHeaders != null) {
				headers.setLang(appHeaders.getLang());
				headers.setUa(appHeaders.getUa());
			}
		}
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Headers getHeaders() {
		return headers;
	}

	public void setHeaders(Headers headers) {
		this.headers = headers;
	}

	/**
	 * lang is "zh-chs" or "en-us"; ua is the client's user agent string.
	 */
	public static class Headers implements Serializable {

		private static final long serialVersionUID = 4514387210297361550L;

		private String lang;
		private String ua;

		public String getLang() {
			return lang;
		}

		public void setLang(String lang) {
			this.lang = lang;
		}

		public String getUa() {
			return ua;
		}

		public void setUa(String ua) {
			this.ua = ua;
		}
	}
}
