/*
 * Request with cmd "talk_forwardlist" whose Data payload names a root talk by talk_id and a
 * since_id to page from; both stay null until set.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class TalkForwardListRequest extends BaseRequest {

	/**
	 * talk_forwardlist （喷喷详情转载列表）
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigns cmd after super(), overriding the base constructor's value.
	 */
	public TalkForwardListRequest() {
		super();
		this.cmd = "talk_forwardlist";
	}
	
	/**
	 * Eagerly created, so callers can fill in getData() directly.
	 */
	private Data data = new Data();

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	public class Data implements Serializable
	{

		private static final long serialVersionUID = 1L;
		private String talk_id; // 根喷id

		private String since_id; // 从哪页开始得到信息

		public String getTalk_id() {
			return talk_id;
		}

		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
		
		
		
	}
}
