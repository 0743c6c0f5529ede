package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reports a mood.
 *
 * Sends cmd "talk_report".
 */
public class TalkReportRequest extends BaseRequest {

	private static final long serialVersionUID = 8389695127661329656L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public TalkReportRequest() {
		cmd = "talk_report";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -7436565042052772814L;

		private String talk_id;

		public String getTalk_id() {
			return talk_id;
		}

		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}
	}
}
