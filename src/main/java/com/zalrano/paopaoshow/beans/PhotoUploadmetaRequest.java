package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Publishes a photo stored by photo_uploadbin. filename is the handle that upload returned,
 * expire the display time in seconds, type "random", "fans" or "random_only".
 *
 * Sends cmd "photo_uploadmeta". The reply is read as PhotoUploadmetaResponse.
 */
public class PhotoUploadmetaRequest extends BaseRequest {

	private static final long serialVersionUID = 5140115684820400939L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoUploadmetaRequest() {
		cmd = "photo_uploadmeta";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -4465140596604266575L;

		private String filename;
		private String expire;
		private String width;
		private String height;
		private String type;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public String getExpire() {
			return expire;
		}

		public void setExpire(String expire) {
			this.expire = expire;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
