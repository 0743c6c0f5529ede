package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One row of the chat list: the last message exchanged with user_id and how many are unread.
 * ids is the comma list of the message ids it stands for; create_time is in milliseconds.
 */
public class LastIMRecordItem implements Serializable {

	private static final long serialVersionUID = -5500959430777190180L;

	private int user_id;
	private User user;
	private String nickName;
	private String last_text;
	private String message_id;
	private long create_time;
	private int unread_num;
	private String ids;
	private int message_type;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLast_text() {
		return last_text;
	}

	public void setLast_text(String last_text) {
		this.last_text = last_text;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
}
