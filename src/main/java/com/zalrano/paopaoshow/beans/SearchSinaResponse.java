/*
 * Carries one page of Weibo search hits as ThirdUser entries, alongside since_id and havenextpage,
 * with plain accessors only.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to search_sina.
 */
public class SearchSinaResponse extends BaseResponse {

	private static final long serialVersionUID = -9112395129058685209L;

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

		private static final long serialVersionUID = -7225197622434119954L;

		/**
		 * A String, matching since_id in SearchSinaRequest.Data, so it can be handed back
		 * unchanged.
		 */
		private String since_id;
		private boolean havenextpage;
		/**
		 * Stays null until the reply sets it, so an empty page may arrive as null rather than an
		 * empty list.
		 */
		private List<ThirdUser> list;

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public boolean isHavenextpage() {
			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {
			this.havenextpage = havenextpage;
		}

		public List<ThirdUser> getList() {
			return list;
		}

		public void setList(List<ThirdUser> list) {
			this.list = list;
		}
	}
}
