package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to photo_rolluser: a photo of that user, or a message when there is none.
 */
public class PhotoRolluserResponse extends BaseResponse {

	private static final long serialVersionUID = 3538238677027515165L;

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

		private static final long serialVersionUID = 8561718764130602949L;

		private PhotoGoodCommentItem.Photo photo;
		private String message;

		public PhotoGoodCommentItem.Photo getPhoto() {
			return photo;
		}

		public void setPhoto(PhotoGoodCommentItem.Photo photo) {
			this.photo = photo;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
