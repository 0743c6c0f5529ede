/*
 * Request with cmd "talk_likelist"; its Data payload holds since_id and talk_id strings, the same
 * shape as the forward-list and thread requests.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class TalkLikeListRequest extends BaseRequest {

	/**
	 * talk_likelist （喷喷详情点赞列表）
	 */
	private static final long serialVersionUID = 1L;
	
	
	public TalkLikeListRequest() {
		super();
		this.cmd = "talk_likelist";
	}
	
	/**
	 * Created with the request, so callers set fields on getData() without constructing a Data.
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
		private String since_id;
		private String talk_id;
		public String getSince_id() {
			return since_id;
		}
		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
		public String getTalk_id() {
			return talk_id;
		}
		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}
		
	}

}
