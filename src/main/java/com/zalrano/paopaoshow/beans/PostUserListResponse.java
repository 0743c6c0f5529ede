/*
 * Carries one page of a user's posts: the response wraps a Data holding since_id, havenextpage and
 * post items shared with PostThreadResponse, all set through plain setters with no checks.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to post_userlist.
 */
public class PostUserListResponse extends BaseResponse {

	private static final long serialVersionUID = -1980035293352343437L;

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

		private static final long serialVersionUID = 4760160416478552564L;

		/**
		 * A String, the same type as since_id in PostUserListRequest.Data.
		 */
		private String since_id;
		/**
		 * Primitive, so it reads false until set; a reply that leaves it out looks like the last
		 * page.
		 */
		private boolean havenextpage;
		private List<PostThreadResponse.PostThreadItem> list;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public List<PostThreadResponse.PostThreadItem> getList() {
			return list;
		}

		public void setList(List<PostThreadResponse.PostThreadItem> list) {
			this.list = list;
		}
	}
}
