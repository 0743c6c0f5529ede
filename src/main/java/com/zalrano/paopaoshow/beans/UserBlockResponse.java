package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to user_block.
 */
public class UserBlockResponse extends BaseResponse {

	private static final long serialVersionUID = -5279132334320308362L;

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

		private static final long serialVersionUID = 7520389695523217753L;

		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
