package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Invites a third-party friend (type "weibo") with a text.
 *
 * Sends cmd "relation_invite".
 */
public class relation_invite_Request extends BaseRequest {

	private static final long serialVersionUID = 4260327090844535941L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public relation_invite_Request() {
		cmd = "relation_invite";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 1417662994893939876L;

		private String type;
		private String third_uid;
		private String text;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getThird_uid() {
			return third_uid;
		}

		public void setThird_uid(String third_uid) {
			this.third_uid = third_uid;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
