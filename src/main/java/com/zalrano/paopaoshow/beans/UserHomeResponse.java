package com.zalrano.paopaoshow.beans;


/**
 * Reply to user_home: data is the user itself.
 */
public class UserHomeResponse extends BaseResponse {

	private static final long serialVersionUID = 240164087273291009L;

	private User data;

	public User getData() {
		return data;
	}

	public void setData(User data) {
		this.data = data;
	}
}
