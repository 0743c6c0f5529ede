package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Shake: picks up one tossed photo of another user, filtered by gender ("M" / "F").
 *
 * Sends cmd "photo_pickup". The reply is read as ShakePhotoResponse.
 */
public class PhotoPickupRequest extends BaseRequest {

	private static final long serialVersionUID = -4760041807033255414L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoPickupRequest() {
		cmd = "photo_pickup";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -3814446296397712648L;

		private String gender;

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}
	}
}
