package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Third-party login (QQ / Weibo). type is the provider, the same value kept as the login flag
 * and in LoginValidity. expires_in is the token lifetime as a decimal string. The login sites
 * reset sid and headers themselves, since no session exists yet.
 *
 * Sends cmd "user_login". The reply is read as LoginResponse.
 */
public class LoginRequest extends BaseRequest {

	private static final long serialVersionUID = -5580858250988052419L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public LoginRequest() {
		cmd = "user_login";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -4649522624279531113L;

		private String type;
		private String access_token;
		private String expires_in;
		private String third_id;
		private String iphone_token;
		private String baiduChannelId;
		private String baiduUid;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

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

		public String getIphone_token() {
			return iphone_token;
		}

		public void setIphone_token(String iphone_token) {
			this.iphone_token = iphone_token;
		}

		public String getBaiduChannelId() {
			return baiduChannelId;
		}

		public void setBaiduChannelId(String baiduChannelId) {
			this.baiduChannelId = baiduChannelId;
		}

		public String getBaiduUid() {
			return baiduUid;
		}

		public void setBaiduUid(String baiduUid) {
			this.baiduUid = baiduUid;
		}
	}
}
