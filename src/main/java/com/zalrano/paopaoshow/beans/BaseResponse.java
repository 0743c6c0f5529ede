package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Envelope of every reply: rsp is "1" on success and "0" on failure, message a text for the
 * user. The data field lives in the subclasses.
 * PostThreadResponse.PostThreadItem extends this class, so no field declared there may be declared
 * here too (the JSON mapper rejects a field name declared twice).
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 2205638317392405671L;

	private String rsp;
	private String message;

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
