package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the users someone follows. UserFansRequset extends it and replaces cmd.
 *
 * Sends cmd "user_followees". The reply is read as UserFolloweesResponse.
 */
public class UserFolloweesRequest extends BaseRequest {

	private static final long serialVersionUID = 6149865089939762689L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserFolloweesRequest() {
		cmd = "user_followees";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 2544883222691781785L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
