package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of a charm ranking; type is "venus", "apolo" or "power".
 *
 * Sends cmd "bill_board". The reply is read as BillBoardResponse.
 */
public class BillBoardRequest extends BaseRequest {

	private static final long serialVersionUID = -3282045807431599080L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public BillBoardRequest() {
		cmd = "bill_board";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -126800263077681982L;

		private String num;
		private String since_id;
		private String type;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSince_id() {
			return since_id;
		}

		public void setSince_id(String since_id) {
			this.since_id = since_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
