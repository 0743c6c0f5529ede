package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Deletes some of the user's own photos.
 *
 * Sends cmd "photo_delete".
 */
public class PhotoDeleteRequest extends BaseRequest {

	private static final long serialVersionUID = 6164229191270804080L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoDeleteRequest() {
		cmd = "photo_delete";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -5593730941103141910L;

		private String[] photo_ids;

		public String[] getPhoto_ids() {
			return photo_ids;
		}

		public void setPhoto_ids(String[] photo_ids) {
			this.photo_ids = photo_ids;
		}
	}
}
