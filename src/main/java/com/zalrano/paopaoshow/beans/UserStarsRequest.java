package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * The star users, filtered by gender ("M", "F" or "").
 *
 * Sends cmd "user_stars". The reply is read as UserStarsResponse.
 */
public class UserStarsRequest extends BaseRequest {

	private static final long serialVersionUID = -3298680934626528090L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserStarsRequest() {
		cmd = "user_stars";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -2798456730408246681L;

		private String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
