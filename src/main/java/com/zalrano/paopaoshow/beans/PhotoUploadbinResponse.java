package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to the multipart photo_uploadbin / im_uploadphoto upload. filename is the handle
 * that the following *_uploadmeta refers to.
 */
public class PhotoUploadbinResponse extends BaseResponse {

	private static final long serialVersionUID = -7130979031653275419L;

	/**
	 * Null until the reply sets it; check it before reading.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 3257950870573979709L;

		private String filename;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}
	}
}
