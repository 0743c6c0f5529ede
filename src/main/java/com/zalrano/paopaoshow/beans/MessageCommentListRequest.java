package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of comment notifications.
 *
 * Sends cmd "message_commentlist". The reply is read as PhotoGoodResponse.
 */
public class MessageCommentListRequest extends BaseRequest {

	private static final long serialVersionUID = -1496769257695982819L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public MessageCommentListRequest() {
		cmd = "message_commentlist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -1545320204195959681L;

		private String since_id;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
