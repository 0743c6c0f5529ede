package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Follows (cancel "0") or unfollows (cancel "1") a user.
 *
 * Sends cmd "user_follow". The reply is read as UserFollowResponse.
 */
public class UserFollowRequest extends BaseRequest {

	private static final long serialVersionUID = 6010556837448852811L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserFollowRequest() {
		cmd = "user_follow";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 8962150492825682052L;

		private String followee_id;
		private String cancel;
		private String from;

		public String getFollowee_id() {
			return followee_id;
		}

		public void setFollowee_id(String followee_id) {
			this.followee_id = followee_id;
		}

		public String getCancel() {
			return cancel;
		}

		public void setCancel(String cancel) {
			this.cancel = cancel;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}
	}
}
