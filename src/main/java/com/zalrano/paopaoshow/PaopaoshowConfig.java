/*
 * Holds static endpoint strings and build flags, plus a lazily created singleton whose default URL
 * getter calls ApplicationSettings.initLoginUrl while the URL is still null.
 */
package com.zalrano.paopaoshow;

import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class PaopaoshowConfig {
	
	//接口前缀
	//中文
	public static String ZH_URL = "http://api.service.example/index.php";
	//国际
	public static String INTERNATIONAL_ULR = ZH_URL;
	public static final String QIANGNVSHEN_URL =  "http://api.service.example/web/e/heying?sid=%s&uid=%s&os=%s&lang=%s";
	
	
	/**
	 * 日志开关
	 */
	public static final boolean LOG_ON_OFF = false;
	
	/***
	 *  渠道id
	 */
	public static final String CUSTOMERID = "OBD1";
	/***
	 *  标示当前 app版本
	 */
	public static final String VARIANT =  "OBD1";
	
	
	private static PaopaoshowConfig config;
	
	public static synchronized PaopaoshowConfig getInstance() {
		if(config == null) {
			config = new PaopaoshowConfig();
		}
		return config;
	}
	
	private String default_url = null;
	
	/**
	 * After initLoginUrl the field is read again, so the result is whatever setDefault_url stored
	 * during or before that call, or null if nothing did.
	 */
	public String getDefault_url() {
		if(default_url == null) {
			ApplicationSettings.initLoginUrl();
		}
		return default_url;
	}
	
	public void setDefault_url(String default_url) {
		this.default_url = default_url;
	}

	private PaopaoshowConfig() {}
}
