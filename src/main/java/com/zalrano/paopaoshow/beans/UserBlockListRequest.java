package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the users the current user blocks.
 *
 * Sends cmd "user_blocklist". The reply is read as UserFolloweesResponse.
 */
public class UserBlockListRequest extends BaseRequest {

	private static final long serialVersionUID = 5576950738700626420L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserBlockListRequest() {
		cmd = "user_blocklist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -2749292076977195760L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
