package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One sender's group in the received-photos inbox, built from the local database (never JSON):
 * the sender, that sender's photos, how many there are, whether they were auto-picked (autoPick
 * 1) or tossed to the user (0), and when the group last changed (milliseconds).
 */
public class ReceivedPhotoItem implements Serializable {

	private static final long serialVersionUID = -1267399428113542962L;

	private User user;
	/** Starts empty: ReceivedPhotoActivity fills a new item with add. */
	private List<PhotoGoodCommentItem.Photo> list = new ArrayList<PhotoGoodCommentItem.Photo>();
	private int num;
	private int autoPick;
	private long updateTime;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<PhotoGoodCommentItem.Photo> getList() {
		return list;
	}

	public void setList(List<PhotoGoodCommentItem.Photo> list) {
		this.list = list;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getAutoPick() {
		return autoPick;
	}

	public void setAutoPick(int autoPick) {
		this.autoPick = autoPick;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Makes a new, empty photo on every call: DBApi fills one per database row and adds it to the
	 * list.
	 */
	public PhotoGoodCommentItem.Photo getData() {
		return new PhotoGoodCommentItem.Photo();
	}
}
