/*
 * Carries one page of a user's album as an array of PhotoGoodCommentItem.Photo, with since_id and
 * havenextpage beside it; accessors only.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to user_album.
 */
public class UserAlbumResponse extends BaseResponse {

	private static final long serialVersionUID = 3292551488090034075L;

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

		private static final long serialVersionUID = -8751310295573427199L;

		/**
		 * An int, like since_id in UserAlbumRequest.Data, and 0 until set.
		 */
		private int since_id;
		private boolean havenextpage;
		/**
		 * An array rather than a List, so its length is fixed, and it stays null until set.
		 */
		private PhotoGoodCommentItem.Photo[] list;

		public int getSince_id() {
			return since_id;
		}

		public void setSince_id(int since_id) {
			this.since_id = since_id;
		}

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public PhotoGoodCommentItem.Photo[] getList() {
			return list;
		}

		public void setList(PhotoGoodCommentItem.Photo[] list) {
			this.list = list;
		}
	}
}
