/*
 * Same shape as UserFolloweesResponse, so fans lists also pass through its database-writing
 * setList.
 */
package com.zalrano.paopaoshow.beans;

public class UserFansResponse extends UserFolloweesResponse {

	private static final long serialVersionUID = -2863270471709070168L;

}
