package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Reply to photo_pickup. data is the picked-up photo; an empty data means nothing was found.
 */
public class ShakePhotoResponse extends BaseResponse {

	private static final long serialVersionUID = -6306818601010112866L;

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
	 * The photo picked up; expire is its display time in seconds.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = 7440808782207568878L;

		private int id;
		private User user;
		private String thumb_url_s;
		private String thumb_url_b;
		private int expire;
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

		public String getThumb_url_s() {
			return thumb_url_s;
		}

		public void setThumb_url_s(String thumb_url_s) {
			this.thumb_url_s = thumb_url_s;
		}

		public String getThumb_url_b() {
			return thumb_url_b;
		}

		public void setThumb_url_b(String thumb_url_b) {
			this.thumb_url_b = thumb_url_b;
		}

		public int getExpire() {
			return expire;
		}

		public void setExpire(int expire) {
			this.expire = expire;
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
