package com.zalrano.paopaoshow.beans;

public class UserNew extends User {

	private User mUser;

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	/**
	 * Always "[", ignoring py. '[' (91) sorts before 'a' (97), so these come before every plain
	 * User by getPy.
	 */
	@Override
	public String getPy() {
		return "[";// now "[" will be sort fine before "a".
	}

}
