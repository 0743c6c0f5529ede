package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * One page of nearby users. coordinate is the last location fix the application holds, type
 * "M", "F" or null for both.
 *
 * Sends cmd "search_nearby". The reply is read as SearchNearbyResponse.
 */
public class SearchNearbyReqest extends BaseRequest {

	private static final long serialVersionUID = 10464840234319566L;

	/**
	 * Created eagerly, so callers fill it through getData() right after new.
	 */
	private Data data = new Data();

	public SearchNearbyReqest() {
		cmd = "search_nearby";
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = 8693428167573534077L;

		private String since_id;
		private String type;
		private String coordinate;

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

		public String getCoordinate() {
			return coordinate;
		}

		public void setCoordinate(String coordinate) {
			this.coordinate = coordinate;
		}
	}
}
