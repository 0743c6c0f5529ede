/*
 * Payload-free request bean that only sets inherited cmd to message_androidpush.
 */
package com.zalrano.paopaoshow.beans;

public class MessageAndroidpushRequest extends BaseRequest {
	private static final long serialVersionUID = -1943484381140411101L;

	
	public MessageAndroidpushRequest(){
		cmd = "message_androidpush";
	}
}
