package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes a post.
 *
 * Sends cmd "post_delete".
 */
public class PostDeleteRequest extends BaseRequest {

	private static final long serialVersionUID = -7735052844443293534L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostDeleteRequest() {
		cmd = "post_delete";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3322898170902761365L;

		private String post_id;

		public String getPost_id() {
			return post_id;
		}

		public void setPost_id(String post_id) {
			this.post_id = post_id;
		}
	}
}
