package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes a mood.
 *
 * Sends cmd "talk_delete".
 */
public class TalkDeleteRequest extends BaseRequest {

	private static final long serialVersionUID = 5969745389275964495L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public TalkDeleteRequest() {
		cmd = "talk_delete";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 6580592985480937236L;

		private String talk_id;

		public String getTalk_id() {
			return talk_id;
		}

		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}
	}
}
