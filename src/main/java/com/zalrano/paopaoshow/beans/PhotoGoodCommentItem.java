/*
 * Holds one notification and the photo it may point to as plain fields with getters and setters.
 * Nothing is computed or checked, so each field keeps whatever was last stored, and object fields
 * stay null until set. Photo is a static nested class, so it can be created and stored without an
 * enclosing item, and the reply beans of this package hold lists of it directly. Java
 * serialization writes the referenced User and TalkEvent along with the item, so when those fields
 * are set their classes must be Serializable too.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One notification of message_list / message_commentlist. type tells what happened: "1" a
 * comment on a photo, "2" a like of a photo, "3" a reply to a post, "4" a like of a mood,
 * "5" a comment on a mood. The numeric ids are strings holding numbers. id is what
 * message_delete takes back.
 */
public class PhotoGoodCommentItem implements Serializable {

	/**
	 * Java serialization compares this number when reading, so changing it makes earlier
	 * serialized forms of the item unreadable.
	 */
	private static final long serialVersionUID = -4979411399979009445L;

	/**
	 * Unlike the other ids here, id is an int, so an unset id reads as 0 rather than null.
	 */
	private int id;
	/**
	 * Compare type as text, for example "2".equals(getType()); when unset it is null, not any of
	 * the codes.
	 */
	private String type;
	private User user;
	private String content;
	private String reply_comment;
	private String reply_name;
	private String create_time;
	private String comment_id;
	/**
	 * The bean keeps no link between type and which of photo, post_id, thread_id or talk are
	 * filled, so a reader must check the field it needs for null.
	 */
	private Photo photo;
	private String post_id;
	private String reply_post_id;
	private String post_order;
	private String thread_id;
	private String reply_talk_id;
	/**
	 * Uses the event type of TalkEventlistResponse, so changes to that class also change what an
	 * item serializes.
	 */
	private TalkEventlistResponse.TalkEvent talk;

	/**
	 * Returns 0 for an item whose id was never set.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getReply_comment() {
		return reply_comment;
	}

	public void setReply_comment(String reply_comment) {
		this.reply_comment = reply_comment;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getReply_post_id() {
		return reply_post_id;
	}

	public void setReply_post_id(String reply_post_id) {
		this.reply_post_id = reply_post_id;
	}

	public String getPost_order() {
		return post_order;
	}

	public void setPost_order(String post_order) {
		this.post_order = post_order;
	}

	public String getThread_id() {
		return thread_id;
	}

	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}

	public String getReply_talk_id() {
		return reply_talk_id;
	}

	public void setReply_talk_id(String reply_talk_id) {
		this.reply_talk_id = reply_talk_id;
	}

	/**
	 * Null unless an event was set.
	 */
	public TalkEventlistResponse.TalkEvent getTalk() {
		return talk;
	}

	public void setTalk(TalkEventlistResponse.TalkEvent talk) {
		this.talk = talk;
	}

	/**
	 * The one photo type of the app: inbox, album, random pick, comments. Also kept in SQLite as
	 * Java-serialized blobs, so keep serialVersionUID stable. expire is the display time in
	 * seconds; type and index are local display state.
	 */
	public static class Photo implements Serializable {

		private static final long serialVersionUID = -2957285100975762635L;

		/**
		 * Also an int, so an unset photo id reads as 0.
		 */
		private int id;
		private User user;
		/**
		 * The four thumbnail URLs are independent fields; any of them stays null until set.
		 */
		private String thumb_url_t;
		private String thumb_url_s;
		private String thumb_url_m;
		private String thumb_url_b;
		/**
		 * Width and height default to 0 when unset, so code that derives a ratio from them must
		 * handle 0.
		 */
		private int width;
		private int height;
		/**
		 * As an int, an unset expire reads as 0 seconds.
		 */
		private int expire;
		/**
		 * vote_good is an int while comment_count is text, so raising the comment count needs
		 * Integer.parseInt, which throws NumberFormatException on null or non-digit text.
		 */
		private int vote_good;
		private String comment_count;
		private String create_time;
		/**
		 * Neither type nor index is transient, so a photo read back from its serialized form keeps
		 * the type and index it had when written.
		 */
		private int type;
		private int index;
		private String share_weixin_text;
		private String share_weixin_show_url;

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

		public String getThumb_url_t() {
			return thumb_url_t;
		}

		public void setThumb_url_t(String thumb_url_t) {
			this.thumb_url_t = thumb_url_t;
		}

		public String getThumb_url_s() {
			return thumb_url_s;
		}

		public void setThumb_url_s(String thumb_url_s) {
			this.thumb_url_s = thumb_url_s;
		}

		public String getThumb_url_m() {
			return thumb_url_m;
		}

		public void setThumb_url_m(String thumb_url_m) {
			this.thumb_url_m = thumb_url_m;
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

		public int getExpire() {
			return expire;
		}

		public void setExpire(int expire) {
			this.expire = expire;
		}

		public int getVote_good() {
			return vote_good;
		}

		public void setVote_good(int vote_good) {
			this.vote_good = vote_good;
		}

		public String getComment_count() {
			return comment_count;
		}

		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * No range check; any int is kept as given.
		 */
		public void setIndex(int index) {
			this.index = index;
		}

		public String getShare_weixin_text() {
			return share_weixin_text;
		}

		public void setShare_weixin_text(String share_weixin_text) {
			this.share_weixin_text = share_weixin_text;
		}

		public String getShare_weixin_show_url() {
			return share_weixin_show_url;
		}

		public void setShare_weixin_show_url(String share_weixin_show_url) {
			this.share_weixin_show_url = share_weixin_show_url;
		}
	}
}
