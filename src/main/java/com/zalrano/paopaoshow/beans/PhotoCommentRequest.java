/*
 * Request bean that sets the inherited cmd to photo_comment and carries photo_id, reply_to_comment
 * and content in a nested Data, created empty with all three null.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class PhotoCommentRequest extends BaseRequest {
    private static final long serialVersionUID = 5395305954658869198L;
    private Data data = new Data();

    public PhotoCommentRequest(){
        cmd = "photo_comment";
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable{
    private static final long serialVersionUID = 136069164462798142L;

    private String photo_id;
	/**
	 * reply_to_comment is a String, like photo_id, and starts null; nothing here requires it to be
	 * set.
	 */
	private String reply_to_comment;
	private String content;
	public String getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}
	public String getReply_to_comment() {
		return reply_to_comment;
	}
	public void setReply_to_comment(String reply_to_comment) {
		this.reply_to_comment = reply_to_comment;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
    }
}
