package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * A page of random photos of others, filtered by gender.
 *
 * Sends cmd "photo_randompick". The reply is read as PhotoRandompickResponse.
 */
public class PhotoRandompickRequest extends BaseRequest {

	private static final long serialVersionUID = -2811442689346665119L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoRandompickRequest() {
		cmd = "photo_randompick";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 109679430783931725L;

		private String gender;

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}
	}
}
