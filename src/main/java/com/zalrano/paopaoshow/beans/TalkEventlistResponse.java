/*
 * Carries one page of the mood feed: the response wraps a Data with since_id, havenextpage and a
 * list of TalkEvent, and TalkEvent is the mood bean itself. A TalkEvent can nest another through
 * originalTalk, so a forward arrives as a small chain of moods. Only accessors are here; values
 * are kept exactly as the reply gives them.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to talk_eventlist (the mood feed); TalkThreadResponse and TalkForwardListResponse
 * list the same TalkEvent.
 */
public class TalkEventlistResponse extends BaseResponse {

	private static final long serialVersionUID = 5364635098070955990L;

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

	/**
	 * Non-static, unlike TalkEvent: each Data holds a hidden reference to its response, which Java
	 * serialization writes along with it.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = 1242820461760643398L;

		/**
		 * A String, the same type as since_id in TalkEventlistRequest.Data.
		 */
		private String since_id;
		/**
		 * Primitive, so false unless set.
		 */
		private boolean havenextpage;
		private List<TalkEvent> list;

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

		public List<TalkEvent> getList() {
			return list;
		}

		public void setList(List<TalkEvent> list) {
			this.list = list;
		}
	}

	/**
	 * One mood of the feed. replyTo is the user a comment answers; originalTalk is the mood a
	 * forward carries. thumb_url is the picture, sized through ImageUtil.getImageUrl; the _s, _t
	 * and _b urls are its ready-made sizes. Static, like PhotoGoodCommentItem.Photo, so other beans
	 * and screens use it on its own.
	 */
	public static class TalkEvent implements Serializable {

		private static final long serialVersionUID = -8254092469528975422L;

		/**
		 * An int here, while TalkDeleteRequest and TalkReportRequest take talk_id as a String, so
		 * convert it when building those requests.
		 */
		private int id;
		private User user;
		/**
		 * Stays null unless the reply sets it; read it only after a null check.
		 */
		private User replyTo;
		private String title;
		/**
		 * Kept as the reply's text; nothing here parses or formats it.
		 */
		private String create_time;
		private String thumb_url;
		private String thumb_url_s;
		private String thumb_url_t;
		private String thumb_url_b;
		/**
		 * Picture size as ints, 0 until set; a ratio such as height / width must guard against 0,
		 * since integer 10 / 0 throws ArithmeticException.
		 */
		private int width;
		private int height;
		private int status;
		/**
		 * Counts start at 0 until set.
		 */
		private int comment_count;
		private int forward_count;
		private int like_count;
		/**
		 * Flags read false until set.
		 */
		private boolean has_vote;
		private boolean is_recommand;
		private boolean need_follow;
		/**
		 * Same type as the enclosing class, so a forward's original can itself hold an
		 * originalTalk; code walking the chain should stop at null, and Java serialization writes
		 * the whole chain.
		 */
		private TalkEvent originalTalk;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public User getReplyTo() {
			return replyTo;
		}

		public void setReplyTo(User replyTo) {
			this.replyTo = replyTo;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getThumb_url() {
			return thumb_url;
		}

		public void setThumb_url(String thumb_url) {
			this.thumb_url = thumb_url;
		}

		public String getThumb_url_s() {
			return thumb_url_s;
		}

		public void setThumb_url_s(String thumb_url_s) {
			this.thumb_url_s = thumb_url_s;
		}

		public String getThumb_url_t() {
			return thumb_url_t;
		}

		public void setThumb_url_t(String thumb_url_t) {
			this.thumb_url_t = thumb_url_t;
		}

		public String getThumb_url_b() {
			return thumb_url_b;
		}

		public void setThumb_url_b(String thumb_url_b) {
			this.thumb_url_b = thumb_url_b;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getComment_count() {
			return comment_count;
		}

		public void setComment_count(int comment_count) {
			this.comment_count = comment_count;
		}

		public int getForward_count() {
			return forward_count;
		}

		public void setForward_count(int forward_count) {
			this.forward_count = forward_count;
		}

		public int getLike_count() {
			return like_count;
		}

		public void setLike_count(int like_count) {
			this.like_count = like_count;
		}

		public boolean isHas_vote() {
			return has_vote;
		}

		public void setHas_vote(boolean has_vote) {
			this.has_vote = has_vote;
		}

		public boolean isIs_recommand() {
			return is_recommand;
		}

		public void setIs_recommand(boolean is_recommand) {
			this.is_recommand = is_recommand;
		}

		public boolean isNeed_follow() {
			return need_follow;
		}

		public void setNeed_follow(boolean need_follow) {
			this.need_follow = need_follow;
		}

		public TalkEvent getOriginalTalk() {
			return originalTalk;
		}

		public void setOriginalTalk(TalkEvent originalTalk) {
			this.originalTalk = originalTalk;
		}
	}
}
