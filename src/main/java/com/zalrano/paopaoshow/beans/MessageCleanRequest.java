package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes all notifications of one type.
 *
 * Sends cmd "message_clean".
 */
public class MessageCleanRequest extends BaseRequest {

	private static final long serialVersionUID = 7805253308988749932L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public MessageCleanRequest() {
		cmd = "message_clean";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 2138707809161187864L;

		private String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
