package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the users who liked the current user.
 *
 * Sends cmd "user_likelist". The reply is read as UserFolloweesResponse.
 */
public class UserLikelistRequest extends BaseRequest {

	private static final long serialVersionUID = 2581021259742652381L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserLikelistRequest() {
		cmd = "user_likelist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -1328727244019550025L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
