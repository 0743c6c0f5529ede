/*
 * Holds one page of moods typed as TalkEventlistResponse.TalkEvent, so each item can carry replyTo
 * and originalTalk like feed items; since_id and havenextpage sit beside the list, with accessors
 * only.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to talk_forwardlist.
 */
public class TalkForwardListResponse extends BaseResponse {

	private static final long serialVersionUID = -5881206158858643875L;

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

		private static final long serialVersionUID = -3592148796422207925L;

		private String since_id;
		/**
		 * False until set, so an omitted flag reads as no further page.
		 */
		private boolean havenextpage;
		/**
		 * Null until the reply sets it.
		 */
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

		public List<TalkEventlistResponse.TalkEvent> getList() {
			return list;
		}

		public void setList(List<TalkEventlistResponse.TalkEvent> list) {
			this.list = list;
		}
	}
}
