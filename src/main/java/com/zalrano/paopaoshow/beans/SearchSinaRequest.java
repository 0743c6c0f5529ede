package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Searches Weibo users by keyword.
 *
 * Sends cmd "search_sina". The reply is read as SearchSinaResponse.
 */
public class SearchSinaRequest extends BaseRequest {

	private static final long serialVersionUID = -7589793117381678531L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public SearchSinaRequest() {
		cmd = "search_sina";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -8674117534775131327L;

		private String keyword;
		private String since_id;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
