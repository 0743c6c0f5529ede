/*
 * Builds a "user_visit" command request whose Data holds a list of user id strings. Both data and
 * its user_ids list start non-null, so getData().getUser_ids().add(id) works right after
 * construction.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * usevisit 请求
 */
public class UserVisitRequest extends BaseRequest {
	
	private static final long serialVersionUID = -1506852258736336876L;
	
	private Data data = new Data();
	
	public UserVisitRequest() {
		cmd = "user_visit";
	}

	//get&set
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable{

		private static final long serialVersionUID = -5695178967286724241L;
		
		private ArrayList<String> user_ids = new ArrayList<String>();

		public ArrayList<String> getUser_ids() {
			return user_ids;
		}
		public void setUser_ids(ArrayList<String> user_ids) {
			this.user_ids = user_ids;
		}
		
	}
}
