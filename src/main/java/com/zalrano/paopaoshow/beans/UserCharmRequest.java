package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A charm event, e.g. type "share_weixin" after a photo was shared to WeChat.
 *
 * Sends cmd "user_charm".
 */
public class UserCharmRequest extends BaseRequest {

	private static final long serialVersionUID = 853213094791736012L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserCharmRequest() {
		cmd = "user_charm";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -1963615148968344798L;

		private String type;
		private String photo_id;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPhoto_id() {
			return photo_id;
		}

		public void setPhoto_id(String photo_id) {
			this.photo_id = photo_id;
		}
	}
}
