package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * The same upload reply read for a chat picture: data.url is where the picture is served.
 */
public class ImUploadphotoResponse extends BaseResponse {

	private static final long serialVersionUID = -4955553817510574003L;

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

		private static final long serialVersionUID = 7628810997145640061L;

		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
