package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the mood feed.
 *
 * Sends cmd "talk_eventlist". The reply is read as TalkEventlistResponse.
 */
public class TalkEventlistRequest extends BaseRequest {

	private static final long serialVersionUID = -5894255449968044099L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public TalkEventlistRequest() {
		cmd = "talk_eventlist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 5210246486930179579L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
