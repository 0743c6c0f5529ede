package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to user_follow.
 */
public class UserFollowResponse extends BaseResponse {

	private static final long serialVersionUID = 5755565400647228677L;

	/**
	 * Null until the reply sets it; check it before reading.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -1535375010529674086L;

		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
