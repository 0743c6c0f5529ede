package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes a photo comment by its id.
 *
 * Sends cmd "photo_commentdel".
 */
public class PhotoCommentdelRequest extends BaseRequest {

	private static final long serialVersionUID = -4991176542522975124L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoCommentdelRequest() {
		cmd = "photo_commentdel";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 3552767928470248818L;

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
