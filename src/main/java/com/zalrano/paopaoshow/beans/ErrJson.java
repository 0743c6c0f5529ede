/*
 * Holds an error reply's message and rsp strings with plain accessors; both start null, and
 * nothing here checks or parses them.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class ErrJson implements Serializable{
    private static final long serialVersionUID = 6171060618009190516L;
    private String message;
    private String rsp;
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getRsp() {
        return rsp;
    }
    public void setRsp(String rsp) {
        this.rsp = rsp;
    }
}
