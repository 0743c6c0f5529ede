/*
 * Carries one page of user search hits: since_id, havenextpage and a list of User, the same shape
 * as SearchNearbyResponse.Data but read through isHavenextpage().
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to search_user.
 */
public class SearchUserResponse extends BaseResponse {

	private static final long serialVersionUID = -8927393735227330416L;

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

		private static final long serialVersionUID = 481866699838003694L;

		private String since_id;
		/**
		 * Primitive boolean, so it stays false unless the reply sets it.
		 */
		private boolean havenextpage;
		/**
		 * Null until set, so iterate only after a null check.
		 */
		private List<User> list;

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

		public List<User> getList() {
			return list;
		}

		public void setList(List<User> list) {
			this.list = list;
		}
	}
}
