package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A random photo of one user (shake on a profile).
 *
 * Sends cmd "photo_rolluser". The reply is read as PhotoRolluserResponse.
 */
public class PhotoRolluserRequest extends BaseRequest {

	private static final long serialVersionUID = -3418461646687869839L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoRolluserRequest() {
		cmd = "photo_rolluser";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -5024806455590423968L;

		private int user_id;

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
	}
}
