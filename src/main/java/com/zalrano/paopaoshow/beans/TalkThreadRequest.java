/*
 * Request with cmd "talk_thread" that carries a talk_id and a since_id in an inner Data object
 * created with the request.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class TalkThreadRequest extends BaseRequest {

	/**
	 * talk_thread （喷喷详情评论列表）
	 */
	private static final long serialVersionUID = 1L;

	public TalkThreadRequest() {
		super();
		this.cmd = "talk_thread";
	}
	
	private Data data = new Data();

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	/**
	 * Inner class, so each Data keeps a reference to its TalkThreadRequest, and serializing a Data
	 * also writes the request.
	 */
	public class Data implements Serializable
	{

		private static final long serialVersionUID = 1L;
		private String talk_id;
		private String since_id;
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
