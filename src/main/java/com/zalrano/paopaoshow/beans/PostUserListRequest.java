package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the posts of one user.
 *
 * Sends cmd "post_userlist". The reply is read as PostUserListResponse.
 */
public class PostUserListRequest extends BaseRequest {

	private static final long serialVersionUID = -5492833867465318082L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostUserListRequest() {
		cmd = "post_userlist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -5437137832257765532L;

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
