package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Likes a user.
 *
 * Sends cmd "user_like".
 */
public class UserLikeRequest extends BaseRequest {

	private static final long serialVersionUID = -478597433726258418L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserLikeRequest() {
		cmd = "user_like";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 2528236599562624561L;

		private String user_id;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
	}
}
