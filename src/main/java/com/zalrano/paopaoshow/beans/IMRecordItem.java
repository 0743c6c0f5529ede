/*
 * Chat record bean holding one message's type, state, sender and receiver ids, message id, create
 * and send times, content, related User, an extra message and type, a friend id, and media data
 * (duration, url, image state). Times are longs and the two user ids are ints, while message_id
 * and friend_id are Strings. isShow starts true and imgState starts 0; all other fields start at
 * Java defaults.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class IMRecordItem implements Serializable {

    private static final long serialVersionUID = 1588454762809158134L;
    private int message_type;
    private int state;
    private int receive_id;
    private int send_user_id;
    private String message_id;
    private long create_time;
    private long send_time;
    private String message_content;
    private User user;
    
    private String message_ex;
    private int message_type_ex;
    
    private String friend_id;
    
    
    /**
     * duration is a String, so any arithmetic on it needs parsing first.
     */
    private String duration;
	private String url;
    private int imgState;
    /**
     * Values meant for imgState; its default of 0 matches none of them, so a fresh item is in none
     * of these states until setImgState is called.
     */
    public static final int IMG_SHOW = 1;
    public static final int IMG_DESTROY = 2;
    public static final int IMG_PAST = 3;
	private boolean isShow = true;
    public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	public int getImgState() {
		return imgState;
	}

	public void setImgState(int imgState) {
		this.imgState = imgState;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getMessage_ex() {
		return message_ex;
	}

	public void setMessage_ex(String message_ex) {
		this.message_ex = message_ex;
	}

	public int getMessage_type_ex() {
		return message_type_ex;
	}

	public void setMessage_type_ex(int message_type_ex) {
		this.message_type_ex = message_type_ex;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	/**
	 * Static accessor that only exposes the serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(int receive_id) {
        this.receive_id = receive_id;
    }

    public int getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(int send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    /**
     * getMessage and setMessage read and write message_content, so accessor-based mappers name
     * this property message while field-based ones use message_content.
     */
    public String getMessage() {
        return message_content;
    }

    public void setMessage(String message) {
        this.message_content = message;
    }
}
