package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of a user's tossed photos. type is "random", "fans" or "random_only".
 *
 * Sends cmd "user_album". The reply is read as UserAlbumResponse.
 */
public class UserAlbumRequest extends BaseRequest {

	private static final long serialVersionUID = 4512673177507554989L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserAlbumRequest() {
		cmd = "user_album";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -8282093864701306715L;

		private String num;
		private int since_id;
		private String user_id;
		private String type;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public int getSince_id() {
			return since_id;
		}

		public void setSince_id(int since_id) {
			this.since_id = since_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
