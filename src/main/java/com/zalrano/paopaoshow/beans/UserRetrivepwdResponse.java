package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to user_retrivepwd; data.message tells what happens next.
 */
public class UserRetrivepwdResponse extends BaseResponse {

	private static final long serialVersionUID = -8294646309531782580L;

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

		private static final long serialVersionUID = -2314289325082836692L;

		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
