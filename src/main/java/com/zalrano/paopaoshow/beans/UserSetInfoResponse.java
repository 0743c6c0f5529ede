/*
 * Holds the reply to a "user_setinfo" request. Its Data carries a message string, an array of
 * photo items and a settings object of the same type LoginResponse uses. Unlike the request, data
 * starts null until something sets it.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * 用户配置信息应答包
 * @see UserSetInfoRequest 对应请求
 */
public class UserSetInfoResponse extends BaseResponse {
	
	private static final long serialVersionUID = 8219090214975619393L;
	
	private Data data;
	
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	public class Data implements Serializable{

		private static final long serialVersionUID = -4049449133778895906L;
		
		private String message;
		/**
		 * The field is capitalised Photo but is exposed as the photo property through getPhoto and
		 * setPhoto.
		 */
		private PhotoGoodCommentItem.Photo[] Photo;
		private LoginResponse.Settings settings;
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		
		public PhotoGoodCommentItem.Photo[] getPhoto() {
			return Photo;
		}
		public void setPhoto(PhotoGoodCommentItem.Photo[] photo) {
			Photo = photo;
		}
		public LoginResponse.Settings getSettings() {
			return settings;
		}
		public void setSettings(LoginResponse.Settings settings) {
			this.settings = settings;
		}

	}
}
