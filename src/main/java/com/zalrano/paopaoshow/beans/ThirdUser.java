package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A third-party (Weibo) friend as invite_sina and search_sina list them. user is set when that
 * person already has an account here; otherwise id, nickname and avatar describe the third-party
 * account (id is its uid there).
 */
public class ThirdUser implements Serializable {

	private static final long serialVersionUID = 8104735217798463329L;

	private String id;
	private String nickname;
	private String avatar;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
