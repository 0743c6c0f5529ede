/*
 * Holds the photo_randompick reply: data wraps one page of photos and a flag telling whether
 * another page follows.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to photo_randompick.
 */
public class PhotoRandompickResponse extends BaseResponse {

	private static final long serialVersionUID = -2063179148646293410L;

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

	/**
	 * An inner, non-static class, so each Data holds a reference to its enclosing response.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = -2311717204652077520L;

		/**
		 * False when unset, which reads as no further page.
		 */
		private boolean havenextpage;
		private List<PhotoGoodCommentItem.Photo> list;

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public List<PhotoGoodCommentItem.Photo> getList() {
			return list;
		}

		public void setList(List<PhotoGoodCommentItem.Photo> list) {
			this.list = list;
		}
	}
}
