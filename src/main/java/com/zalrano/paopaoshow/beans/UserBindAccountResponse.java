package com.zalrano.paopaoshow.beans;


/**
 * Reply to user_bindaccount. Only rsp and message are read.
 */
public class UserBindAccountResponse extends BaseResponse {

	private static final long serialVersionUID = -8339178126540895751L;
}
