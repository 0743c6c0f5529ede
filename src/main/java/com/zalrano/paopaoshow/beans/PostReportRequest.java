package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reports a post.
 *
 * Sends cmd "post_report".
 */
public class PostReportRequest extends BaseRequest {

	private static final long serialVersionUID = -4513973403038061139L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostReportRequest() {
		cmd = "post_report";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -5950088645110107655L;

		private String post_id;

		public String getPost_id() {
			return post_id;
		}

		public void setPost_id(String post_id) {
			this.post_id = post_id;
		}
	}
}
