package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * E-mail login. It goes out as user_login with data.type "email", which the callers set.
 *
 * Sends cmd "user_login". The reply is read as LoginResponse.
 */
public class EmailLoginRequest extends BaseRequest {

	private static final long serialVersionUID = 7374078857084909780L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public EmailLoginRequest() {
		cmd = "user_login";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 1431520543924305969L;

		private String email;
		private String password;
		private String type;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
