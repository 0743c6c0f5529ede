package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The profiles of several users at once. thirdname 1 asks for the third-party nicknames too.
 *
 * Sends cmd "user_batchinfo". The reply is read as UserBatchInfoResponse.
 */
public class UserBatchInfoRequest extends BaseRequest {

	private static final long serialVersionUID = -4226303778323777856L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserBatchInfoRequest() {
		cmd = "user_batchinfo";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 782642183478147792L;

		private List<Integer> user_ids;
		private int thirdname;

		public List<Integer> getUser_ids() {
			return user_ids;
		}

		public void setUser_ids(List<Integer> user_ids) {
			this.user_ids = user_ids;
		}

		public int getThirdname() {
			return thirdname;
		}

		public void setThirdname(int thirdname) {
			this.thirdname = thirdname;
		}
	}
}
