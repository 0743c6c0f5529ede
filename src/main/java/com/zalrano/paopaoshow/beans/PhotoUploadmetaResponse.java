package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to photo_uploadmeta. left is the number of tosses left (0 after the last one, below
 * 0 on an error); photo is the published photo.
 */
public class PhotoUploadmetaResponse extends BaseResponse {

	private static final long serialVersionUID = 2784487160703456616L;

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

		private static final long serialVersionUID = -3516815187166923774L;

		private int left;
		private String message;
		private PhotoGoodCommentItem.Photo photo;

		public int getLeft() {
			return left;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public PhotoGoodCommentItem.Photo getPhoto() {
			return photo;
		}

		public void setPhoto(PhotoGoodCommentItem.Photo photo) {
			this.photo = photo;
		}
	}
}
