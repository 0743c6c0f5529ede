package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Removes a follower.
 *
 * Sends cmd "user_removefans".
 */
public class UserRemovefansRequest extends BaseRequest {

	private static final long serialVersionUID = 2863513551658865122L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserRemovefansRequest() {
		cmd = "user_removefans";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -4956811226919844284L;

		private int user_id;

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
	}
}
