package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Chooses one of the preset profile backgrounds.
 *
 * Sends cmd "user_setbg".
 */
public class UserSetBgRequest extends BaseRequest {

	private static final long serialVersionUID = -366362808897661712L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public UserSetBgRequest() {
		cmd = "user_setbg";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 3818854503266334239L;

		private String bgnum;

		public String getBgnum() {
			return bgnum;
		}

		public void setBgnum(String bgnum) {
			this.bgnum = bgnum;
		}
	}
}
