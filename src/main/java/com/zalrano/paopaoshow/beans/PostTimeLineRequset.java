package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the post board.
 *
 * Sends cmd "post_timeline". The reply is read as PostTimeLineResponse.
 */
public class PostTimeLineRequset extends BaseRequest {

	private static final long serialVersionUID = 4999195281331698806L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostTimeLineRequset() {
		cmd = "post_timeline";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 1997569150778559698L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
