/*
 * Adds only a constructor that sets cmd to "user_friendslist" after BaseRequest's constructor.
 */
package com.zalrano.paopaoshow.beans;

public class UserFriendsListRequest extends BaseRequest {

	private static final long serialVersionUID = -2319376285857123476L;
	
	public UserFriendsListRequest() {
		super();
		this.cmd = "user_friendslist";
	}

}
