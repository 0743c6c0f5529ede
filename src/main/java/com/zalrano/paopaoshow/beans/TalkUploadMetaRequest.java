package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Creates a mood (type "original"), or comments on / forwards the mood talk_id (type
 * "comment" / "forward").
 *
 * Sends cmd "talk_uploadmeta". The reply is read as PostUploadmetaResponse.
 */
public class TalkUploadMetaRequest extends BaseRequest {

	private static final long serialVersionUID = -3756582787062963125L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public TalkUploadMetaRequest() {
		cmd = "talk_uploadmeta";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 444028331889590241L;

		private String filename;
		private String width;
		private String height;
		private String type;
		private String talk_id;
		private String title;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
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

		public String getTalk_id() {
			return talk_id;
		}

		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
