package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * What is needed to log in again on the next start, kept on the device with Java serialization
 * in a file named after the login flag ("weibo", "qq" or "email"). Never sent as JSON.
 * Third-party logins keep type, token, uid, expires and valid_time; e-mail logins keep email and
 * password. logintime is System.currentTimeMillis() at the login.
 */
public class LoginValidity implements Serializable {

	private static final long serialVersionUID = -2760915548290713485L;

	private String type;
	private String token;
	private String expires;
	private String uid;
	private String email;
	private String password;
	private long logintime;
	private long valid_time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public long getValid_time() {
		return valid_time;
	}

	public void setValid_time(long valid_time) {
		this.valid_time = valid_time;
	}
}
