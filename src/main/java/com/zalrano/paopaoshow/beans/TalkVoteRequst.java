/*
 * Request with cmd "talk_vote" whose Data payload pairs a talk_id with a vote, both plain strings
 * passed through unchecked.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class TalkVoteRequst extends BaseRequest {

	private static final long serialVersionUID = 1L;

	public TalkVoteRequst() {
		super();
		this.cmd = "talk_vote";
	}
	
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
		private String talk_id;
		/**
		 * Any string is accepted here; this class enforces no value range.
		 */
		private String vote;
		
		public String getTalk_id() {
			return talk_id;
		}
		public void setTalk_id(String talk_id) {
			this.talk_id = talk_id;
		}
		public String getVote() {
			return vote;
		}
		public void setVote(String vote) {
			this.vote = vote;
		}
		

		
	}
}
