/*
 * Declares nothing beyond a serialVersionUID, so all state and behavior come from BaseRequest.
 */
package com.zalrano.paopaoshow.beans;

public class ShareImageRequest extends BaseRequest {

	private static final long serialVersionUID = -7389626975888624178L;

}
