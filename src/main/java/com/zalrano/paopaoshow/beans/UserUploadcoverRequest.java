package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Sent as the json part of a multipart upload; id is the cover slot the picture goes to.
 *
 * Sends cmd "user_uploadcover". The reply is read as UserUploadcoverResponse.
 */
public class UserUploadcoverRequest extends BaseRequest {

	private static final long serialVersionUID = 2145695940721273837L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserUploadcoverRequest() {
		cmd = "user_uploadcover";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3965352950864971485L;

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
