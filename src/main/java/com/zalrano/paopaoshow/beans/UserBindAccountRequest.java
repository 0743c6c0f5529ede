package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Binds a third-party account (type "weibo" or "qq") to the logged-in user.
 *
 * Sends cmd "user_bindaccount". The reply is read as UserBindAccountResponse.
 */
public class UserBindAccountRequest extends BaseRequest {

	private static final long serialVersionUID = 2382471939143626398L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserBindAccountRequest() {
		cmd = "user_bindaccount";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 4234693318127540169L;

		private String access_token;
		private String expires_in;
		private String third_id;
		private String type;

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getExpires_in() {
			return expires_in;
		}

		public void setExpires_in(String expires_in) {
			this.expires_in = expires_in;
		}

		public String getThird_id() {
			return third_id;
		}

		public void setThird_id(String third_id) {
			this.third_id = third_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
