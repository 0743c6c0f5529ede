package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * The user's Weibo friends, split into those already here and those to invite.
 *
 * Sends cmd "invite_sina". The reply is read as InviteSinaResponse.
 */
public class InviteSinaRequest extends BaseRequest {

	private static final long serialVersionUID = -1845290127787872896L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public InviteSinaRequest() {
		cmd = "invite_sina";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -8249987681254764122L;

		private String type;
		private String since_id;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}
	}
}
