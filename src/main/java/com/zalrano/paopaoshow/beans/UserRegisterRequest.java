package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Creates an e-mail account. The server also logs the new account in, so the reply is a
 * LoginResponse.
 *
 * Sends cmd "user_register". The reply is read as LoginResponse.
 */
public class UserRegisterRequest extends BaseRequest {

	private static final long serialVersionUID = -1063344459342649140L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserRegisterRequest() {
		cmd = "user_register";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 5273114585876895439L;

		private String email;
		private String gender;
		private String nickname;
		private String password;
		private String imei;
		private String imei2;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getImei2() {
			return imei2;
		}

		public void setImei2(String imei2) {
			this.imei2 = imei2;
		}
	}
}
