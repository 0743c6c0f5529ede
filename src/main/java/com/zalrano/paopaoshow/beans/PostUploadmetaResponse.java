package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to post_uploadmeta and talk_uploadmeta.
 */
public class PostUploadmetaResponse extends BaseResponse {

	private static final long serialVersionUID = 1286799744174904478L;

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

		private static final long serialVersionUID = 2695913922803094501L;

		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
