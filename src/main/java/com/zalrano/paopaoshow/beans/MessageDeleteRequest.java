package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes one notification.
 *
 * Sends cmd "message_delete".
 */
public class MessageDeleteRequest extends BaseRequest {

	private static final long serialVersionUID = 4695471015684432902L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public MessageDeleteRequest() {
		cmd = "message_delete";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -5453012704777738661L;

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
