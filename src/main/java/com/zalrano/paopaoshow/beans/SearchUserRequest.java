/*
 * Request whose constructor fixes cmd to "search_user" and whose Data payload carries keyword,
 * since_id and num, all as strings.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class SearchUserRequest extends BaseRequest{

	private static final long serialVersionUID = 1763415473953276515L;
	/**
	 * super() runs first, so the cmd set here overrides any value the base constructor assigned.
	 */
	public SearchUserRequest() {
		super();
		this.cmd = "search_user";
	}
	
	private Data data = new Data();

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	/**
	 * Inner class, so each Data is bound to the request that built it.
	 */
	public class Data implements Serializable
	{

		private static final long serialVersionUID = 1625165695983786430L;
		private String keyword; // 关键字

		private String since_id; // 从哪页开始得到信息

		private String num; // 几条数据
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
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}
}
