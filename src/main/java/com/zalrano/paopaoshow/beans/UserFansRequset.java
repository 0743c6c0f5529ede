/*
 * Reuses UserFolloweesRequest unchanged, except that cmd becomes "user_fans" after the parent
 * constructor runs.
 */
package com.zalrano.paopaoshow.beans;

public class UserFansRequset extends UserFolloweesRequest {

	private static final long serialVersionUID = -2854321274007254732L;

	public UserFansRequset() {
		super();
		this.cmd = "user_fans";
	}

}
