/*
 * Pairs an int expire value with a read state drawn from UN_READ, READED or READING; every new
 * instance starts as UN_READ.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class TimeAndState implements Serializable {

	private static final long serialVersionUID = 7904068559559433451L;
	
	public static final int UN_READ = 1;
	
	public static final int READED = 2;
	
	public static final int READING = 3;
	
	private int expire;
	
	private int state;

	public TimeAndState(int expire) {
		this.expire = expire;
		this.state = TimeAndState.UN_READ;
	}
	
	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public int getState() {
		return state;
	}

	/**
	 * Stores any int as given; values outside the three constants are not rejected.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
}
