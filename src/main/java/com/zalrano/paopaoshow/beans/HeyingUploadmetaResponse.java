/*
 * Response bean whose nested Data carries a message and two strings, bg_heying and web_bg_heying,
 * on top of whatever BaseResponse declares. Data starts as an empty instance, so getData returns
 * non-null until setData(null) is called.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class HeyingUploadmetaResponse extends BaseResponse{
    private static final long serialVersionUID = 1L;
    private Data data = new Data();
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }


    /**
     * Inner class, not static: each Data keeps a reference to its enclosing response, and Java
     * serialization writes that response out along with it.
     */
    public class Data implements Serializable{
    private static final long serialVersionUID = 1L;
	private String message;
      private String bg_heying;
      private String web_bg_heying;
      public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public String getBg_heying() {
            return bg_heying;
        }
        public void setBg_heying(String bg_heying) {
            this.bg_heying = bg_heying;
        }
        public String getWeb_bg_heying() {
            return web_bg_heying;
        }
        public void setWeb_bg_heying(String web_bg_heying) {
            this.web_bg_heying = web_bg_heying;
        }
    }

}
