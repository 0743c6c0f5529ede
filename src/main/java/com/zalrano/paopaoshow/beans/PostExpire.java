package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Marks a post expired. Named without the Request suffix, but sent like every request.
 *
 * Sends cmd "post_expire".
 */
public class PostExpire extends BaseRequest {

	private static final long serialVersionUID = 5394860822627923142L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostExpire() {
		cmd = "post_expire";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3854558121996590612L;

		private String post_id;

		public String getPost_id() {
			return post_id;
		}

		public void setPost_id(String post_id) {
			this.post_id = post_id;
		}
	}
}
