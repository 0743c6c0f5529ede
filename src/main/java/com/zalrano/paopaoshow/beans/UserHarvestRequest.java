/*
 * Adds only a constructor that sets cmd to "user_harvest" after BaseRequest's constructor.
 */
package com.zalrano.paopaoshow.beans;

public class UserHarvestRequest extends BaseRequest {

	private static final long serialVersionUID = -1428884727530914474L;
	public UserHarvestRequest() {
		super();
		this.cmd = "user_harvest";
	}
}
