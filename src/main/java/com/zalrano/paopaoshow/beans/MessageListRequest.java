package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of notifications of one type ("good": likes of the user's photos).
 *
 * Sends cmd "message_list". The reply is read as PhotoGoodResponse.
 */
public class MessageListRequest extends BaseRequest {

	private static final long serialVersionUID = 8399190697217074923L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public MessageListRequest() {
		cmd = "message_list";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -6223166009966011749L;

		private String num;
		private String since_id;
		private String type;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
