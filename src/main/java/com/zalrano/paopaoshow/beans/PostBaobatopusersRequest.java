package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the post board's top users.
 *
 * Sends cmd "post_baobatopusers". The reply is read as PostBaobatopusersResponse.
 */
public class PostBaobatopusersRequest extends BaseRequest {

	private static final long serialVersionUID = -4202576320888138652L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostBaobatopusersRequest() {
		cmd = "post_baobatopusers";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -7064557667309400376L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
