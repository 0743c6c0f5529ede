package com.zalrano.paopaoshow.beans;


/**
 * Reply to talk_userlist. Only rsp and message are read.
 */
public class TalkUserListResponse extends BaseResponse {

	private static final long serialVersionUID = -586186234201902083L;
}
