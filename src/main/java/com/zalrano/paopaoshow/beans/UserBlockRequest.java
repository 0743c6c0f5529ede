package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Blocks (cancel "0") or unblocks (cancel "1") a user.
 *
 * Sends cmd "user_block". The reply is read as UserBlockResponse.
 */
public class UserBlockRequest extends BaseRequest {

	private static final long serialVersionUID = 1147836175962226999L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserBlockRequest() {
		cmd = "user_block";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 4082003530326671628L;

		private String user_id;
		private String cancel;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getCancel() {
			return cancel;
		}

		public void setCancel(String cancel) {
			this.cancel = cancel;
		}
	}
}
