package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Asks the server to start a password reset for the e-mail address.
 *
 * Sends cmd "user_retrivepwd". The reply is read as UserRetrivepwdResponse.
 */
public class UserRetrivepwdRequest extends BaseRequest {

	private static final long serialVersionUID = -4931140884303467092L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserRetrivepwdRequest() {
		cmd = "user_retrivepwd";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -816429747060452001L;

		private String email;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}
}
