package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Likes a photo (vote "good"), optionally with a comment. source is "random" or "fans".
 *
 * Sends cmd "photo_vote".
 */
public class PhotoVoteRequest extends BaseRequest {

	private static final long serialVersionUID = -4515522908408012608L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public PhotoVoteRequest() {
		cmd = "photo_vote";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -7598168999075500293L;

		private String photo_id;
		private String content;
		private String source;
		private String vote;

		public String getPhoto_id() {
			return photo_id;
		}

		public void setPhoto_id(String photo_id) {
			this.photo_id = photo_id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getVote() {
			return vote;
		}

		public void setVote(String vote) {
			this.vote = vote;
		}
	}
}
