/*
 * Carries a user profile and settings update as a command request, paired with
 * UserSetInfoResponse. The constructor sets the inherited cmd to "user_setinfo". The nested Data
 * bean holds the payload as String fields: profile values (gender, nickname, birthdate, signature,
 * recommender) plus many push, message, GPS, sync and sharing switches. The request starts with an
 * empty Data, so callers can fill fields through getData() right after construction, while setData
 * swaps in a whole payload.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

/**
 * 配置用户信息
 * @see UserSetInfoResponse 对应应答
 */
public class UserSetInfoRequest extends BaseRequest {

	private static final long serialVersionUID = -6916578812266132189L;
	
	/**
	 * Created eagerly, so getData() returns null only after an explicit setData(null).
	 */
	private Data data = new Data();
	
	public UserSetInfoRequest(){
		// Fixed at construction, so every instance carries the same command name and callers never
		// set it.
		cmd = "user_setinfo";
	}

	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	
	/**
	 * As an inner (non-static) class, each Data keeps a reference to its enclosing request, so
	 * code outside must create one with request.new Data().
	 */
	public class Data implements Serializable{

		private static final long serialVersionUID = -8761991011899271430L;
		/**
		 * Every payload field is a String, and any field never set stays null.
		 */
		private String birthdate;
		public String getGender() {
			return gender;
		}
		public void setGender(String gender) {
			this.gender = gender;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getSettings_message() {
			return settings_message;
		}
		public void setSettings_message(String settings_message) {
			this.settings_message = settings_message;
		}
		public String getSettings_push() {
			return settings_push;
		}
		public void setSettings_push(String settings_push) {
			this.settings_push = settings_push;
		}
		public String getSettings_gps() {
			return settings_gps;
		}
		public void setSettings_gps(String settings_gps) {
			this.settings_gps = settings_gps;
		}
		private String gender;
		private String nickname;
		private String settings_message;
		private String settings_push;
		private String settings_gps;
		private String signature;
		public String getSignature() {
			return signature;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		
		private String recommender;
		
		public String getRecommender() {
			return recommender;
		}
		public void setRecommender(String recommender) {
			this.recommender = recommender;
		}
		public String getBirthdate() {
			return birthdate;
		}
		public void setBirthdate(String birthdate) {
			this.birthdate = birthdate;
		}

		
		/**
		 * These push fields use shortened accessor names, such as getPushChat for
		 * settings_push_chat, so the field names and property names differ.
		 */
		private String settings_push_comment;
		private String settings_push_chat;
		private String settings_push_sound;
		private String settings_push_vibration;
		private String settings_push_hello;
		private String settings_im_hello;
		private String settings_push_chat_nodetail;
		public String getPushComment() {
			return settings_push_comment;
		}
		public void setPushComment(String pushComment) {
			this.settings_push_comment = pushComment;
		}
		public String getPushChat() {
			return settings_push_chat;
		}
		public void setPushChat(String pushChat) {
			this.settings_push_chat = pushChat;
		}
		public String getPushSound() {
			return settings_push_sound;
		}
		public void setPushSound(String pushSound) {
			this.settings_push_sound = pushSound;
		}
		public String getPushVibration() {
			return settings_push_vibration;
		}
		public void setPushVibration(String pushVibration) {
			this.settings_push_vibration = pushVibration;
		}
		public String getPushHello() {
			return settings_push_hello;
		}
		public void setPushHello(String pushHello) {
			this.settings_push_hello = pushHello;
		}
		public String getImHello() {
			return settings_im_hello;
		}
		public void setImHello(String imHello) {
			this.settings_im_hello = imHello;
		}
		/**
		 * The getPushChatDetail getter and the setPushChatNoDetail setter both act on
		 * settings_push_chat_nodetail.
		 */
		public String getPushChatDetail() {
			return settings_push_chat_nodetail;
		}
		public void setPushChatNoDetail(String pushChatNoDetail) {
			this.settings_push_chat_nodetail = pushChatNoDetail;
		}
		
		private String thirdsync;
		public String getThirdsync() {
			return thirdsync;
		}
		public void setThirdsync(String thirdsync) {
			this.thirdsync = thirdsync;
		}
		
		
		
		/**
		 * Like the other switches, these hold whatever String the caller supplies, and no format
		 * or range is checked here.
		 */
		private String settings_bwsave;
		private String settings_autopick;
		private String settings_autopick_time;
		private String settings_share_weixin;
		
		public String getSettings_share_weixin() {
			return settings_share_weixin;
		}
		public void setSettings_share_weixin(String settings_share_weixin) {
			this.settings_share_weixin = settings_share_weixin;
		}


		public String getSettings_bwsave() {
			return settings_bwsave;
		}
		public void setSettings_bwsave(String settings_bwsave) {
			this.settings_bwsave = settings_bwsave;
		}
		public String getSettings_autopick() {
			return settings_autopick;
		}
		public void setSettings_autopick(String settings_autopick) {
			this.settings_autopick = settings_autopick;
		}
		public String getSettings_autopick_time() {
			return settings_autopick_time;
		}
		public void setSettings_autopick_time(String settings_autopick_time) {
			this.settings_autopick_time = settings_autopick_time;
		}
		
		
	}
}
