package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to message_polling: the photos that arrived since the last poll. inbox holds those others
 * tossed to the user, inbox2 those picked automatically for the user; new_fans and new_likes count
 * what the fans and likes lists have not shown yet.
 */
public class MessagePollingResponse extends BaseResponse {

	private static final long serialVersionUID = 5523960181452311734L;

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

		private static final long serialVersionUID = -3990431869000947452L;

		private Inbox inbox;
		private Inbox inbox2;
		/**
		 * Fans the user has not yet seen in the fans list.
		 */
		private int new_fans;
		/**
		 * Likes the user has not yet seen in the likes list.
		 */
		private int new_likes;

		public Inbox getInbox() {
			return inbox;
		}

		public void setInbox(Inbox inbox) {
			this.inbox = inbox;
		}

		public Inbox getInbox2() {
			return inbox2;
		}

		public void setInbox2(Inbox inbox2) {
			this.inbox2 = inbox2;
		}

		public int getNew_fans() {
			return new_fans;
		}

		public void setNew_fans(int new_fans) {
			this.new_fans = new_fans;
		}

		public int getNew_likes() {
			return new_likes;
		}

		public void setNew_likes(int new_likes) {
			this.new_likes = new_likes;
		}
	}

	public class Inbox implements Serializable {

		private static final long serialVersionUID = 8935716702244170631L;

		private List<PhotoGoodCommentItem.Photo> list;

		public List<PhotoGoodCommentItem.Photo> getList() {
			return list;
		}

		public void setList(List<PhotoGoodCommentItem.Photo> list) {
			this.list = list;
		}
	}
}
