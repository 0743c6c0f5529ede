package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A "maybe you know" row built from the chat's new_followee pushes and kept in MaybeKnowDB.
 * type is "new_followee" or "new_followee_bi" (the follow is mutual), sub_type where the follower
 * found the user ("search", "sina" or "qq"). isNew marks rows not seen yet.
 */
public class NewFollwee implements Serializable {

	private static final long serialVersionUID = -4427981601388645790L;

	private String type;
	private String sub_type;
	private User user;
	private boolean isNew;

	public NewFollwee(String type, String sub_type, User user) {
		this.type = type;
		this.sub_type = sub_type;
		this.user = user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
}
