package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Makes the picture stored by photo_uploadbin the group picture with user_id.
 *
 * Sends cmd "heying_uploadmeta". The reply is read as HeyingUploadmetaResponse.
 */
public class HeyingUploadmetaRequest extends BaseRequest {

	private static final long serialVersionUID = -4481352263373307954L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public HeyingUploadmetaRequest() {
		cmd = "heying_uploadmeta";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -8853400070306715835L;

		private String filename;
		private int width;
		private int height;
		private int user_id;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
	}
}
