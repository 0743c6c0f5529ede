package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each photo was shown (photo id to count) until UpPhotoShowTime sends the counts
 * as Api.SysPhototimerFinal (cmd sys_phototimer). Never sent itself.
 */
public class SysPhototimer implements Serializable {

	private static final long serialVersionUID = -6090326784104573618L;

	/**
	 * Created eagerly, like the log inside it, so counting needs no null checks.
	 */
	private Data data = new Data();

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 3174850012739455406L;

		private Map<Integer, Integer> log = new HashMap<Integer, Integer>();

		public Map<Integer, Integer> getLog() {
			return log;
		}

		public void setLog(Map<Integer, Integer> log) {
			this.log = log;
		}
	}
}
