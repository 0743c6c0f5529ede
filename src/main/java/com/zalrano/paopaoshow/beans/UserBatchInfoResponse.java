package com.zalrano.paopaoshow.beans;

import java.util.Map;

/**
 * Reply to user_batchinfo: data is an object keyed by user id.
 */
public class UserBatchInfoResponse extends BaseResponse {

	private static final long serialVersionUID = -7721529208306930530L;

	private Map<Integer, User> data;

	public Map<Integer, User> getData() {
		return data;
	}

	public void setData(Map<Integer, User> data) {
		this.data = data;
	}
}
