/*
 * Request with cmd "user_report" whose Data payload names a target user_id and a block flag.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class UserReportRequest extends BaseRequest {

	private static final long serialVersionUID = -1840480585838537090L;

	public UserReportRequest() {
		super();
		this.cmd = "user_report";
	}

	private Data data = new Data();

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Inner class, bound to the enclosing request like the other Data payloads.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = 6885509699266582346L;
		private String user_id; // 访问用户的ID
		/**
		 * Defaults to 1, so getBlock() returns 1 unless setBlock changes it.
		 */
		private int block = 1;

		public int getBlock() {
			return block;
		}

		public void setBlock(int block) {
			this.block = block;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

	}
}
