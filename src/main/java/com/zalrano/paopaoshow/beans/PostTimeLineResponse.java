/*
 * Holds one timeline reply. Data groups a list of pinned items (Tops), a list of User objects
 * (Baobatopusers) and a Posts page. Posts carries the paging fields havenextpage, since_id and
 * total, plus its own list of PostTimeItem. Every container is created up front, so a fresh
 * response reads as empty lists and a Posts with null paging strings rather than as nulls. Posts
 * and Data are inner classes, so each instance is tied to the PostTimeLineResponse that created
 * it, while PostTimeItem is static and can be built on its own.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostTimeLineResponse extends BaseResponse {

	private static final long serialVersionUID = 1676157761280178616L;

	/**
	 * Created eagerly, so getData() returns a usable Data unless someone calls setData(null).
	 */
	private Data data = new Data();

	public Data getData() {

		return data;
	}

	public void setData(Data data) {

		this.data = data;
	}

	/**
	 * Static nested, so items can be created and serialized without an enclosing response;
	 * Data.Tops and Posts.list both hold this type.
	 */
	public static class PostTimeItem implements Serializable {

		private static final long serialVersionUID = -7985617206097902004L;
		private String id;
		private String anonymous;
		private String title;
		private String create_time;
		/**
		 * Counts are kept as strings, so any numeric use needs parsing and a null check first.
		 */
		private String forward_count;
		private String subpost_count;
		private String view_count;
		private String post_order;
		private String no_forward;
		private String last_reply_name;
		private String last_reply_time;
		/**
		 * The field is named User like its type; in the getter and setter below, the bare name
		 * User in an expression means this field.
		 */
		private User User;
		/**
		 * The only flag stored as a boolean; is_expired and no_forward stay strings, so they are
		 * compared as text, not as true or false.
		 */
		private boolean is_read;
		private String is_expired;
		private String thumb_url;
		private String thumb_url_b;
		private String thumb_url_m;
		private String thumb_url_s;
		private String thumb_url_t;
		/**
		 * Plain ints read 0 when never set, so a 0 width or height cannot be told apart from a
		 * real zero.
		 */
		private int width;
		private int height;
		private String expire;

		public User getUser() {

			return User;
		}

		public void setUser(User user) {

			User = user;
		}

		public String getId() {

			return id;
		}

		public void setId(String id) {

			this.id = id;
		}

		public String getCreate_time() {

			return create_time;
		}

		public void setCreate_time(String create_time) {

			this.create_time = create_time;
		}

		public String getAnonymous() {

			return anonymous;
		}

		public void setAnonymous(String anonymous) {

			this.anonymous = anonymous;
		}

		public String getTitle() {

			return title;
		}

		public void setTitle(String title) {

			this.title = title;
		}

		public String getForward_count() {

			return forward_count;
		}

		public void setForward_count(String forward_count) {

			this.forward_count = forward_count;
		}

		public String getSubpost_count() {

			return subpost_count;
		}

		public void setSubpost_count(String subpost_count) {

			this.subpost_count = subpost_count;
		}

		public String getView_count() {

			return view_count;
		}

		public void setView_count(String view_count) {

			this.view_count = view_count;
		}

		public String getPost_order() {

			return post_order;
		}

		public void setPost_order(String post_order) {

			this.post_order = post_order;
		}

		public String getNo_forward() {

			return no_forward;
		}

		public void setNo_forward(String no_forward) {

			this.no_forward = no_forward;
		}

		public String getLast_reply_name() {

			return last_reply_name;
		}

		public void setLast_reply_name(String last_reply_name) {

			this.last_reply_name = last_reply_name;
		}

		public String getLast_reply_time() {

			return last_reply_time;
		}

		public void setLast_reply_time(String last_reply_time) {

			this.last_reply_time = last_reply_time;
		}

		public boolean getIs_read() {

			return is_read;
		}

		public void setIs_read(boolean is_read) {

			this.is_read = is_read;
		}

		public String getIs_expired() {

			return is_expired;
		}

		public void setIs_expired(String is_expired) {

			this.is_expired = is_expired;
		}

		public String getThumb_url_b() {

			return thumb_url_b;
		}

		public void setThumb_url_b(String thumb_url_b) {

			this.thumb_url_b = thumb_url_b;
		}

		public String getThumb_url_m() {

			return thumb_url_m;
		}

		public void setThumb_url_m(String thumb_url_m) {

			this.thumb_url_m = thumb_url_m;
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

		public String getThumb_url() {

			return thumb_url;
		}

		public void setThumb_url(String thumb_url) {

			this.thumb_url = thumb_url;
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

		public String getExpire() {

			return expire;
		}

		public void setExpire(String expire) {

			this.expire = expire;
		}

	}

	/**
	 * Inner (non-static) class, so new Posts() needs an enclosing PostTimeLineResponse, and Java
	 * serialization of a Posts also writes that enclosing response.
	 */
	public class Posts implements Serializable {

		private static final long serialVersionUID = -9218552016327104085L;
		private boolean havenextpage;
		private String since_id;

		private String total;
		/**
		 * Starts empty, so a page with no posts gives an empty list; setList stores whatever it
		 * gets, null included.
		 */
		private ArrayList<PostTimeItem> list = new ArrayList<PostTimeLineResponse.PostTimeItem>();

		public boolean isHavenextpage() {

			return havenextpage;
		}

		public void setHavenextpage(boolean havenextpage) {

			this.havenextpage = havenextpage;
		}

		public String getTotal() {

			return total;
		}

		public void setTotal(String total) {

			this.total = total;
		}

		public ArrayList<PostTimeItem> getList() {

			return list;
		}

		public void setList(ArrayList<PostTimeItem> list) {

			this.list = list;
		}

		public String getSince_id() {

			return since_id;
		}

		public void setSince_id(String since_id) {

			this.since_id = since_id;
		}
	}

	/**
	 * Inner class like Posts; its Posts field initializer builds the nested page against the same
	 * enclosing response.
	 */
	public class Data implements Serializable {

		private static final long serialVersionUID = -6396023494201164927L;
		/**
		 * Pinned items and top users start as empty lists; the setters store the given list
		 * reference without copying, so later changes by the caller show through here.
		 */
		private List<PostTimeItem> Tops = new ArrayList<PostTimeItem>();
		private List<User> Baobatopusers = new ArrayList<User>();
		private Posts Posts = new Posts();

		public List<User> getBaobatopusers() {

			return Baobatopusers;
		}

		public void setBaobatopusers(List<User> baobatopusers) {

			Baobatopusers = baobatopusers;
		}

		public List<PostTimeItem> getTops() {

			return Tops;
		}

		public void setTops(List<PostTimeItem> tops) {

			Tops = tops;
		}

		public Posts getPosts() {

			return Posts;
		}

		public void setPosts(Posts posts) {

			Posts = posts;
		}

	}

}
