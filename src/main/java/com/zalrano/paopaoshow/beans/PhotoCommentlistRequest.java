package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of the comments on a photo.
 *
 * Sends cmd "photo_commentlist". The reply is read as PhotoCommentlistResponse.
 */
public class PhotoCommentlistRequest extends BaseRequest {

	private static final long serialVersionUID = 1323188918457509629L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoCommentlistRequest() {
		cmd = "photo_commentlist";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3588931876955586270L;

		private String photo_id;
		private String since_id;

		public String getPhoto_id() {
			return photo_id;
		}

		public void setPhoto_id(String photo_id) {
			this.photo_id = photo_id;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
