/*
 * Request bean that sets the inherited cmd to post_thread and carries a nested Data with post_id,
 * since_id, author_only and order. Data is created eagerly, so callers can fill it through
 * getData() without a null check.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class PostThreadRequest extends BaseRequest {
    private static final long serialVersionUID = 504436266002892220L;
    private Data data = new Data();

    public PostThreadRequest(){
        cmd = "post_thread";
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Inner class holding a reference to its request. Every field is a String, including
     * author_only and order, and all start null; nothing here checks their values.
     */
    public class Data implements Serializable{

        private static final long serialVersionUID = -3949692567871514444L;

        private String post_id;

        private String since_id;

        private String author_only;
        
        private String order;

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getSince_id() {
            return since_id;
        }

        public void setSince_id(String since_id) {
            this.since_id = since_id;
        }

        public String getAuthor_only() {
            return author_only;
        }

        public void setAuthor_only(String author_only) {
            this.author_only = author_only;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }
}
