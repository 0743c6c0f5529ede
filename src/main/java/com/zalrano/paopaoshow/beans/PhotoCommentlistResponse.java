package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to photo_commentlist.
 */
public class PhotoCommentlistResponse extends BaseResponse {

	private static final long serialVersionUID = -8652254961860347157L;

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

		private static final long serialVersionUID = -2300954925930264702L;

		private String since_id;
		private boolean havenextpage;
		private List<Comment> list;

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

		public List<Comment> getList() {
			return list;
		}

		public void setList(List<Comment> list) {
			this.list = list;
		}
	}

	/**
	 * One comment on a photo. Static, because the screens also build one locally for a comment
	 * just sent. reply_to names the user answered, if any; create_time is a date text.
	 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = 4437398260147069911L;

		private String id;
		private User user;
		private String content;
		private String reply_to;
		private String create_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getReply_to() {
			return reply_to;
		}

		public void setReply_to(String reply_to) {
			this.reply_to = reply_to;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}
}
