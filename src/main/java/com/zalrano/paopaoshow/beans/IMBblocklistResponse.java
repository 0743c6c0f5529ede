package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to im_blocklist. since_id is a number here, as in the request.
 */
public class IMBblocklistResponse extends BaseResponse {

	private static final long serialVersionUID = 810964271075016255L;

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

		private static final long serialVersionUID = 4872664551961176525L;

		private int since_id;
		private List<User> list;

		public int getSince_id() {
			return since_id;
		}

		public void setSince_id(int since_id) {
			this.since_id = since_id;
		}

		public List<User> getList() {
			return list;
		}

		public void setList(List<User> list) {
			this.list = list;
		}
	}
}
