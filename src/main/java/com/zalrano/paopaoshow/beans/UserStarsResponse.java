/*
 * Wraps a list of users. The field is named data but is exposed only through getList and setList,
 * and it starts null.
 */
package com.zalrano.paopaoshow.beans;

import java.util.ArrayList;

public class UserStarsResponse  extends BaseResponse {
	
	private static final long serialVersionUID = 3833258846641299453L;
	//用户列表
	private ArrayList<User> data;
	//get&set
	public ArrayList<User> getList() {
		return data;
	}
	public void setList(ArrayList<User> data) {
		this.data = data;
	}
}
