package com.zalrano.paopaoshow.beans;


/**
 * Reply to user_uploadcover and to the multipart user_setbg: data is the updated user.
 */
public class UserUploadcoverResponse extends BaseResponse {

	private static final long serialVersionUID = 6999922065630373864L;

	private User data;

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
