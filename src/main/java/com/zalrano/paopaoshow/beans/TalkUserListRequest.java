package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the moods of one user.
 *
 * Sends cmd "talk_userlist". The reply is read as TalkUserListResponse.
 */
public class TalkUserListRequest extends BaseRequest {

	private static final long serialVersionUID = -1351025772645110064L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public TalkUserListRequest() {
		cmd = "talk_userlist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 4464948252369445500L;

		private String user_id;
		private String since_id;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
