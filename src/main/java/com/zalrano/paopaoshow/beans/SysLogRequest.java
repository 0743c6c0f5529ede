package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * Uploads a crash log.
 *
 * Sends cmd "sys_log".
 */
public class SysLogRequest extends BaseRequest {

	private static final long serialVersionUID = 8542529913561791449L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public SysLogRequest() {
		cmd = "sys_log";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -6709737823624886402L;

		private String log;

		public String getLog() {
			return log;
		}

		public void setLog(String log) {
			this.log = log;
		}
	}
}
