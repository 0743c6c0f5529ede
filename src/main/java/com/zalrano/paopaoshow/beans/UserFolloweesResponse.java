/*
 * Response carrying a page of users plus paging data (havenextpage, total, since_id, new_count);
 * storing a non-null list through setList also batch-inserts those users via DBApi.
 */
package com.zalrano.paopaoshow.beans;

import com.zalrano.paopaoshow.db.DBApi;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFolloweesResponse extends BaseResponse {

	private static final long serialVersionUID = -617201046894701114L;

	/**
	 * Left uninitialized, so getData() returns null until setData runs.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -206765751762834022L;
		private int new_count = 0;

		private boolean havenextpage;

		private String total; // 拉取用户的关注数量
		private String since_id; // 从哪页开始得到音信

		/**
		 * The initial empty list is assigned directly, so it never reaches DBApi.
		 */
		private ArrayList<User> list = new ArrayList<User>();// 用户信息列表

		public int getNew_count() {
			return new_count;
		}

		public void setNew_count(int new_count) {
			this.new_count = new_count;
		}

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public ArrayList<User> getList() {
			return list;
		}

		public void setList(ArrayList<User> list) {
			// A null list skips the database call but is still stored, so getList() can then
			// return null. A non-null list is written to the database before it is stored, so if
			// the insert throws, the previous list stays in place.
			if (list != null) {
				DBApi.batchInsert(list);
			}
			this.list = list;
		}

	}

}
