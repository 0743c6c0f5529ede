package com.zalrano.paopaoshow.beans;

import java.util.List;

/**
 * Reply to user_friendslist: data is the array of mutual followers.
 */
public class UserFriendsListResponse extends BaseResponse {

	private static final long serialVersionUID = 8135501865080271037L;

	private List<User> data;

	public List<User> getData() {
		return data;
	}

	public void setData(List<User> data) {
		this.data = data;
	}
}
