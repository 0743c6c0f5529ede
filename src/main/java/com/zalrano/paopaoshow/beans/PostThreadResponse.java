/*
 * Models a thread listing reply: a top-level Data holds the author, a message, paging fields
 * (havenextpage, total, since_id) and a list of PostThreadItem entries. Each PostThreadItem
 * describes one thread entry with counters, read and expired flags, thumbnail URLs in several
 * variants, size and expire values, and an optional Posts block. Posts in turn holds its own
 * paging fields and a list of PostsItem, which repeats most PostThreadItem fields but has no
 * thumbnails, size, expire or status. Data is created eagerly with an empty list; Posts and its
 * list start null, so readers must check them.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostThreadResponse extends BaseResponse{
    
    private static final long serialVersionUID = -8347989510372480507L;
    /**
     * Starts as an empty Data with an empty list, so callers can add items without a null check
     * until setData replaces it.
     */
    private Data data = new Data();
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so items can be built without an enclosing response, unlike Data, Posts
     * and PostsItem. It extends BaseResponse, so each item also carries whatever fields that class
     * declares.
     */
    public static class PostThreadItem extends BaseResponse{
       
        private static final long serialVersionUID = -4782171401087290065L;
        
        /**
         * id is an int here while since_id values in this file are Strings; convert before
         * comparing them.
         */
        private int id;
        private String title;
        private String anonymous;
        /**
         * The fields User, ReplyTo and Posts share their type names; Java keeps type and variable
         * names apart, so declarations like User User compile, and the accessors expose them as
         * user, replyTo and posts.
         */
        private User User;
        private User ReplyTo;
        private int forward_count;
        private int subpost_count;
        private int view_count;
        /**
         * post_order, no_forward and the three counts are ints that read 0 until set.
         */
        private int post_order;
        private int no_forward;
        private String last_reply_name;
        private String last_reply_time;
        /**
         * The accessors isIs_read and isIs_expired yield bean property names is_read and
         * is_expired, matching the fields.
         */
        private boolean is_read;
        private boolean is_expired;
        /**
         * Five thumbnail URL variants are stored independently; nothing here derives one from
         * another or checks that any is set.
         */
        private String thumb_url;
        private String thumb_url_s;
        private String thumb_url_m;
        private String thumb_url_t;
        private String thumb_url_b;
        /**
         * width, height and expire are ints, so they read 0 until set.
         */
        private int width;
        private int height;
        private int expire;
        /**
         * create_time and last_reply_time are kept as Strings, unlike the long times in
         * IMRecordItem, so no parsing happens in this class.
         */
        private String create_time;
        /**
         * Posts is an inner class of PostThreadResponse, so creating one needs an enclosing
         * instance (response.new Posts()), even though this item class is static.
         */
        private Posts Posts;
        private int status;
        public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public User getReplyTo() {
			return ReplyTo;
		}

		/**
		 * The parameter differs from the field only in case, so the unqualified assignment targets
		 * the field ReplyTo.
		 */
		public void setReplyTo(User replyTo) {
			ReplyTo = replyTo;
		}

		public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Posts getPosts() {
            return Posts;
        }

        public void setPosts(Posts posts) {
            this.Posts = posts;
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

        public int getExpire() {
            return expire;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        public User getUser() {
            return User;
        }

        public void setUser(User user) {
            this.User = user;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAnonymous() {
            return anonymous;
        }

        public void setAnonymous(String anonymous) {
            this.anonymous = anonymous;
        }

        public int getForward_count() {
            return forward_count;
        }

        public void setForward_count(int forward_count) {
            this.forward_count = forward_count;
        }

        public int getSubpost_count() {
            return subpost_count;
        }

        public void setSubpost_count(int subpost_count) {
            this.subpost_count = subpost_count;
        }

        public int getView_count() {
            return view_count;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public int getPost_order() {
            return post_order;
        }

        public void setPost_order(int post_order) {
            this.post_order = post_order;
        }

        public int getNo_forward() {
            return no_forward;
        }

        public void setNo_forward(int no_forward) {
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

        public boolean isIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public boolean isIs_expired() {
            return is_expired;
        }

        public void setIs_expired(boolean is_expired) {
            this.is_expired = is_expired;
        }

        
    }

    /**
     * Inner class extending BaseBeanInterface, so it is Serializable and Cloneable and serializes
     * its enclosing response too; it does not override clone, so a copy made through Object.clone
     * is shallow and shares author and list with the original.
     */
    public class Data extends BaseBeanInterface{
    
        private static final long serialVersionUID = 1431240128116389049L;
        private User author;
        private String message;
        private boolean havenextpage;
        private int total;
        private String since_id;
        /**
         * Starts as an empty ArrayList; setList can replace it with another list or null, and
         * getList returns the live list, so changes through it alter this Data.
         */
        private List<PostThreadItem> list = new ArrayList<PostThreadItem>();
        public User getAuthor() {
            return author;
        }

        public void setAuthor(User author) {
            this.author = author;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isHavenextpage() {
            return havenextpage;
        }

        public void setHavenextpage(boolean havenextpage) {
            this.havenextpage = havenextpage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<PostThreadItem> getList() {
            return list;
        }

        public void setList(List<PostThreadItem> list) {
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
     * Reply entry inside Posts; unlike PostThreadItem it is an inner class that implements
     * Serializable directly instead of extending BaseResponse, and it has no thumbnail, size,
     * expire or status fields.
     */
    public class PostsItem implements Serializable{
    private static final long serialVersionUID = -2297821426126915919L;
    private int id;
        private String create_time;
        private String anonymous;
        private String title;
        private int forward_count;
        private int subpost_count;
        private int view_count;
        private int post_order;
        private int no_forward;
        private String last_reply_name;
        private String last_reply_time;
        private boolean is_read;
        private boolean is_expired;
        /**
         * Nesting is recursive: a PostsItem may hold another Posts block with its own list, and
         * nothing here limits the depth.
         */
        private Posts Posts;
        private User User;
        private User ReplyTo;
        public User getUser() {
            return User;
        }

        public void setUser(User user) {
            this.User = user;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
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

        public int getForward_count() {
            return forward_count;
        }

        public void setForward_count(int forward_count) {
            this.forward_count = forward_count;
        }

        public int getSubpost_count() {
            return subpost_count;
        }

        public void setSubpost_count(int subpost_count) {
            this.subpost_count = subpost_count;
        }

        public int getView_count() {
            return view_count;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public int getPost_order() {
            return post_order;
        }

        public void setPost_order(int post_order) {
            this.post_order = post_order;
        }

        public int getNo_forward() {
            return no_forward;
        }

        public void setNo_forward(int no_forward) {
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

        public boolean isIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public boolean isIs_expired() {
            return is_expired;
        }

        public void setIs_expired(boolean is_expired) {
            this.is_expired = is_expired;
        }

        public Posts getPosts() {
            return Posts;
        }

        public void setPosts(Posts posts) {
            this.Posts = posts;
        }

		public User getReplyTo() {
			return ReplyTo;
		}

		/**
		 * As in PostThreadItem, the lowercase parameter lets the unqualified assignment reach the
		 * field ReplyTo.
		 */
		public void setReplyTo(User replyTo) {
			ReplyTo = replyTo;
		}

    }

    /**
     * Paging wrapper for replies; it has no since_id, unlike Data, so only havenextpage and total
     * describe the page.
     */
    public class Posts implements Serializable {
        private static final long serialVersionUID = -3230409029694038908L;

        private boolean havenextpage;
        private int total;
        /**
         * Starts null, unlike Data.list; check for null before iterating.
         */
        private List<PostsItem> list;

        public boolean isHavenextpage() {
            return havenextpage;
        }

        public void setHavenextpage(boolean havenextpage) {
            this.havenextpage = havenextpage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<PostsItem> getList() {
            return list;
        }

        public void setList(List<PostsItem> list) {
            this.list = list;
        }

        
    }
}
