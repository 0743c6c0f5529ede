package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Creates a post, or a reply when post_id is set. filename is the photo_uploadbin handle of
 * an optional picture.
 *
 * Sends cmd "post_uploadmeta". The reply is read as PostUploadmetaResponse.
 */
public class PostUploadmetaRequest extends BaseRequest {

	private static final long serialVersionUID = 4679129109766554352L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PostUploadmetaRequest() {
		cmd = "post_uploadmeta";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 8911870727262152841L;

		private String filename;
		private String width;
		private String height;
		private String no_forward;
		private String post_id;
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

		public String getNo_forward() {
			return no_forward;
		}

		public void setNo_forward(String no_forward) {
			this.no_forward = no_forward;
		}

		public String getPost_id() {
			return post_id;
		}

		public void setPost_id(String post_id) {
			this.post_id = post_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
