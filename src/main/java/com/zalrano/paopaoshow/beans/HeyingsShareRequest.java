package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Records that the group picture was shared ("paoba_weixin_group" / "paoba_qq").
 *
 * Sends cmd "heyings_share".
 */
public class HeyingsShareRequest extends BaseRequest {

	private static final long serialVersionUID = -2820460030413126401L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public HeyingsShareRequest() {
		cmd = "heyings_share";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -7850112488856381512L;

		private String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
