package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Records that a post was shared; type is "wx", "wxfriend", "wb" or "txwb".
 *
 * Sends cmd "post_forward".
 */
public class PostForwardRequest extends BaseRequest {

	private static final long serialVersionUID = 6750258601492033292L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostForwardRequest() {
		cmd = "post_forward";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 90859415794950374L;

		private String post_id;
		private String type;
		private String content;

		public String getPost_id() {
			return post_id;
		}

		public void setPost_id(String post_id) {
			this.post_id = post_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
