package com.zalrano.paopaoshow.beans;

import java.io.Serializable;
import java.util.List;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/**
 * Reply to user_login (third-party and e-mail login) and to user_register. It is kept as the
 * current login (MApplication / ISS.saveUserDate), saved to a file with Java serialization and
 * passed in Intent extras, so keep the serialVersionUIDs stable.
 */
public class LoginResponse extends BaseResponse {

	private static final long serialVersionUID = 6931276436913962711L;

	/**
	 * Null until the reply sets it; check it before reading.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

		private static final long serialVersionUID = -1843720945563916502L;

		/**
		 * The session id that every later request carries.
		 */
		private String sid;
		private User user;
		/**
		 * "true" for an account created by this login, which goes to profile setup first.
		 */
		private String is_new;
		private Settings settings;
		private Im im;
		/**
		 * Ids of the mutual followers and of the users the chat accepts; the app adds to them in
		 * place.
		 */
		private List<Integer> friends;
		private List<Integer> im_friends;
		/**
		 * Photos a new e-mail account finds in its inbox.
		 */
		private List<PhotoGoodCommentItem.Photo> email_photo;
		private Upgrade upgrade;
		private Accounts accounts;

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getIs_new() {
			return is_new;
		}

		public void setIs_new(String is_new) {
			this.is_new = is_new;
		}

		public Settings getSettings() {
			return settings;
		}

		public void setSettings(Settings settings) {
			this.settings = settings;
		}

		public Im getIm() {
			return im;
		}

		public void setIm(Im im) {
			this.im = im;
		}

		public List<Integer> getFriends() {
			return friends;
		}

		public void setFriends(List<Integer> friends) {
			this.friends = friends;
		}

		public List<Integer> getIm_friends() {
			return im_friends;
		}

		public void setIm_friends(List<Integer> im_friends) {
			this.im_friends = im_friends;
		}

		public List<PhotoGoodCommentItem.Photo> getEmail_photo() {
			return email_photo;
		}

		public void setEmail_photo(List<PhotoGoodCommentItem.Photo> email_photo) {
			this.email_photo = email_photo;
		}

		public Upgrade getUpgrade() {
			return upgrade;
		}

		public void setUpgrade(Upgrade upgrade) {
			this.upgrade = upgrade;
		}

		public Accounts getAccounts() {
			return accounts;
		}

		public void setAccounts(Accounts accounts) {
			this.accounts = accounts;
		}
	}

	/**
	 * Chat (XMPP) account: server is "host:port", domain the service name; the user name is the
	 * user id.
	 */
	public class Im implements Serializable {

		private static final long serialVersionUID = 3365812954307481146L;

		private String server;
		private String domain;
		private String password;

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	/**
	 * A newer client to offer; a non-null url means an update is available.
	 */
	public class Upgrade implements Serializable {

		private static final long serialVersionUID = -7209514372950712843L;

		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Which third-party accounts are bound to the user.
	 */
	public class Accounts implements Serializable {

		private static final long serialVersionUID = 2481570328906153309L;

		private boolean weibo;
		private boolean qq;

		public boolean isWeibo() {
			return weibo;
		}

		public void setWeibo(boolean weibo) {
			this.weibo = weibo;
		}

		public boolean isQq() {
			return qq;
		}

		public void setQq(boolean qq) {
			this.qq = qq;
		}
	}

	/**
	 * The user's settings as the server keeps them: the settings_* values of user_setinfo under
	 * their names without the prefix. Switches are "ON" / "OFF"; share_weixin is also "1" / "0"
	 * once ApplicationSettings.setShareWeixin has written it; autopick is the count, "0" when off.
	 * Also the type of UserSetInfoResponse.Data.settings.
	 */
	public static class Settings implements Serializable {

		private static final long serialVersionUID = -5128064315982713620L;

		private String push_comment;
		private String push_chat;
		private String push_sound;
		private String push_vibration;
		private String push_hello;
		private String im_hello;
		private String push_chat_nodetail;
		private String gps;
		private String autopick;
		private String autopick_time;
		private String share_weixin;
		private String birthdate;

		public String getPush_comment() {
			return push_comment;
		}

		public void setPush_comment(String push_comment) {
			this.push_comment = push_comment;
		}

		public String getPush_chat() {
			return push_chat;
		}

		public void setPush_chat(String push_chat) {
			this.push_chat = push_chat;
		}

		public String getPush_sound() {
			return push_sound;
		}

		public void setPush_sound(String push_sound) {
			this.push_sound = push_sound;
		}

		public String getPush_vibration() {
			return push_vibration;
		}

		public void setPush_vibration(String push_vibration) {
			this.push_vibration = push_vibration;
		}

		public String getPush_hello() {
			return push_hello;
		}

		public void setPush_hello(String push_hello) {
			this.push_hello = push_hello;
		}

		public String getIm_hello() {
			return im_hello;
		}

		public void setIm_hello(String im_hello) {
			this.im_hello = im_hello;
		}

		public String getPush_chat_nodetail() {
			return push_chat_nodetail;
		}

		public void setPush_chat_nodetail(String push_chat_nodetail) {
			this.push_chat_nodetail = push_chat_nodetail;
		}

		public String getGps() {
			return gps;
		}

		public void setGps(String gps) {
			this.gps = gps;
		}

		public String getAutopick() {
			return autopick;
		}

		public void setAutopick(String autopick) {
			this.autopick = autopick;
		}

		public String getAutopick_time() {
			return autopick_time;
		}

		public void setAutopick_time(String autopick_time) {
			this.autopick_time = autopick_time;
		}

		public String getShare_weixin() {
			return share_weixin;
		}

		public void setShare_weixin(String share_weixin) {
			this.share_weixin = share_weixin;
		}

		public String getBirthdate() {
			return birthdate;
		}

		public void setBirthdate(String birthdate) {
			this.birthdate = birthdate;
		}

		/**
		 * Copies the server's settings into the local ApplicationSettings, the reverse of what
		 * the settings screens send. A value the server did not send leaves the local one as it
		 * is. Called right after the login was saved as the current one (ISS.saveUserDate), which
		 * setAutoPickNum and setShareWeixin read.
		 */
		public void saveSettingsToApplicationSettings() {
			MApplication context = MApplication.getInstance();
			if (push_comment != null) {
				ApplicationSettings.setPushCommentState(context, isOn(push_comment));
			}
			if (push_chat != null) {
				ApplicationSettings.setPushChatState(context, isOn(push_chat));
			}
			if (push_sound != null) {
				ApplicationSettings.setNoticeSoundState(context, isOn(push_sound));
			}
			if (push_vibration != null) {
				ApplicationSettings.setNoticeShakeState(context, isOn(push_vibration));
			}
			if (push_hello != null) {
				ApplicationSettings.setPushHelloState(context, isOn(push_hello));
			}
			if (im_hello != null) {
				ApplicationSettings.setImHelloState(isOn(im_hello));
			}
			if (push_chat_nodetail != null) {
				ApplicationSettings.setPushNoDetailState(context, isOn(push_chat_nodetail));
			}
			if (gps != null) {
				ApplicationSettings.setNearCanseeState(context, isOn(gps));
			}
			if (autopick != null) {
				// "0" means auto pick is off; setAutoPickNum turns it into the default count.
				ApplicationSettings.setIsAutoPick(!"0".equals(autopick));
				ApplicationSettings.setAutoPickNum(autopick);
			}
			if (autopick_time != null) {
				ApplicationSettings.setAutoPickTime(autopick_time);
			}
			if (share_weixin != null) {
				ApplicationSettings.setShareWeixin(isOn(share_weixin) || "1".equals(share_weixin), "login");
			}
		}

		private static boolean isOn(String value) {
			return "ON".equalsIgnoreCase(value);
		}
	}
}
