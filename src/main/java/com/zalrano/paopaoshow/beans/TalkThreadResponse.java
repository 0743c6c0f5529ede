package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to talk_thread. The first mood of list is the thread itself; message is shown when
 * the thread is empty.
 */
public class TalkThreadResponse extends BaseResponse {

	private static final long serialVersionUID = 3106246580152369417L;

	/**
	 * Null until the reply sets it; check it before reading.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3642643949216822416L;

		private String since_id;
		private boolean havenextpage;
		private String message;
		private List<TalkEventlistResponse.TalkEvent> list;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public List<TalkEventlistResponse.TalkEvent> getList() {
			return list;
		}

		public void setList(List<TalkEventlistResponse.TalkEvent> list) {
			this.list = list;
		}
	}
}
