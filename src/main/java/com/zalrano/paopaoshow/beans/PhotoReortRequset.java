package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reports a photo. The class name is misspelt; the command is photo_report.
 *
 * Sends cmd "photo_report".
 */
public class PhotoReortRequset extends BaseRequest {

	private static final long serialVersionUID = 8942794285457924443L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoReortRequset() {
		cmd = "photo_report";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 3683366408860035327L;

		private String photo_id;

		public String getPhoto_id() {
			return photo_id;
		}

		public void setPhoto_id(String photo_id) {
			this.photo_id = photo_id;
		}
	}
}
