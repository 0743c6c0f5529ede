package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A user's full profile.
 *
 * Sends cmd "user_home". The reply is read as UserHomeResponse.
 */
public class UserHomeRequest extends BaseRequest {

	private static final long serialVersionUID = 3272182634656771601L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserHomeRequest() {
		cmd = "user_home";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 4655023156189468176L;

		private String user_id;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
	}
}
