/*
 * Holds one user's profile, mostly as strings, plus an array of Covers image sets. getPy and
 * getDisplayNameFirstChar turn the pinyin field into sort and index keys: a pinyin that starts
 * with a-z is kept, and anything else is pushed after z or grouped under '#'. getCovers(int)
 * builds a blank array of Covers and leaves the stored covers untouched.
 */
package com.zalrano.paopaoshow.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = -1504566133479531313L;
	/**
	 * An int, unlike the string ids in Covers and PostTimeItem; it reads 0 until set.
	 */
	private int id; // 用户ID
	private String nickname; // 用户昵称
	private String gender; // 用户姓别
	private String avatar; // 用户头像
	private String avatar_tiny;
	private String avatar_large; // 用户大头像
	private String avatar_ori; // 用户原始头像
	private String signature; // 用户的个性签名
	/**
	 * fans_count, credit_lv, charm_lv, follow, followed and blocking default to "0", so their
	 * getters return "0" instead of null until a setter runs.
	 */
	private String fans_count = "0"; // 此用户的粉丝数量
	private Covers[] covers; // 用户封面图片信息
	private String followees_count; // 此用户关注的用户数量
	private String liked_count; // 此用户被收藏的数量
	private String visit_count; // 此用户的访问量
	private String credit; // 用户的积分
	private String credit_lv = "0"; // 用户的积分等级
	private String credit_next_lv; // 用户升级所需要的积分
	private String charm; // 用户的魅力值
	private String charm_lv = "0"; // 用户的魅力等级
	private String bg; // 用户背景图片信息
	private String follow = "0"; // 用户是否关注：0：未关注，1：已关注
	private String followed = "0"; // 用户是否被关注了：0：未关注，1：已关注了
	private String like_trunk; // 用户是否被收藏了：1：未收藏，2：已收藏了
	private String can_like; // 是否可以收藏：1：能，0：不能
	private String blocking = "0"; // 是否已被屏蔽
	private String type; // type=2,user为敏感user
	private String birthdate; // 用户生日
	private String rank; // 用户等级
	private String power; // 播币数
	private String third_nickname; // 第三方账号昵称
	private String hot; // 该账号的热门指数
	private String py; // 昵称拼音全拼
	private String photo_liked_count; // 照片总赞数
	private String online_show;// 在线状态显示标志
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int baobahot; // 总热度,仅bs返回结果有用
	/**
	 * Set to the current epoch milliseconds when the object is built, so it records creation time
	 * unless setInsert_time overwrites it.
	 */
	private long insert_time = System.currentTimeMillis();

	public String getOnline_show() {
		return online_show;
	}

	public void setOnline_show(String online_show) {
		this.online_show = online_show;
	}

	public int getBaobahot() {
		return baobahot;
	}

	public void setBaobahot(int baobahot) {
		this.baobahot = baobahot;
	}

	public String getAvatar_tiny() {
		return avatar_tiny;
	}

	public void setAvatar_tiny(String avatar_tiny) {
		this.avatar_tiny = avatar_tiny;
	}

	/**
	 * Returns py only when it is non-empty and starts with a lowercase ASCII letter; a null or
	 * empty py, or one starting with an uppercase letter, a digit or a Chinese character, yields
	 * "{". Because '{' (code 123) comes right after 'z' (122), such users sort after every
	 * lowercase key in a plain string comparison. Example: "wang" returns "wang", while "Wang"
	 * returns "{".
	 */
	public String getPy() {
		if (!TextUtils.isEmpty(py)) {
			char fc = py.charAt(0);
			if (fc >= 'a' && fc <= 'z') {
				return py;
			}
		}
		return "{"; // now "{" will be sort fine behind "z"
	}

	public void setPy(String py) {
		this.py = py;
	}

	/**
	 * Reads the py field directly rather than calling getPy(), so a subclass that overrides getPy,
	 * such as UserNew, still gets a letter or '#' here.
	 */
	public char getDisplayNameFirstChar() {
		char c = '#';
		if (!TextUtils.isEmpty(py)) {
			char fc = py.charAt(0);
			if (fc >= 'a' && fc <= 'z') {
				// Subtracting 32 maps 'a'..'z' (97..122) to 'A'..'Z' (65..90); for py "li", 'l'
				// (108) becomes 'L' (76).
				return (char) (fc - 32);
			}
		}
		// Any other first character, or a null or empty py, returns '#'; no character is passed
		// through unchanged.
		return c; // 小写换大写，其他字符不换
	}

	public String getPhoto_liked_count() {
		return photo_liked_count;
	}

	public void setPhoto_liked_count(String photo_liked_count) {
		this.photo_liked_count = photo_liked_count;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getThird_nickname() {
		return third_nickname;
	}

	public void setThird_nickname(String third_nickname) {
		this.third_nickname = third_nickname;
	}

	public long getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}

	/**
	 * Returns the stored array itself, which is null when no covers were set.
	 */
	public Covers[] getCovers() {
		return covers;
	}

	public void setCovers(Covers[] covers) {
		this.covers = covers;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getAvatar_ori() {
		return avatar_ori;
	}

	public void setAvatar_ori(String avatar_ori) {
		this.avatar_ori = avatar_ori;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getFollowees_count() {
		return followees_count;
	}

	public void setFollowees_count(String followees_count) {
		this.followees_count = followees_count;
	}

	public String getLiked_count() {
		return liked_count;
	}

	public void setLiked_count(String liked_count) {
		this.liked_count = liked_count;
	}

	public String getVisit_count() {
		return visit_count;
	}

	public void setVisit_count(String visit_count) {
		this.visit_count = visit_count;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCharm() {
		return charm;
	}

	public void setCharm(String charm) {
		this.charm = charm;
	}

	public String getCredit_next_lv() {
		return credit_next_lv;
	}

	public void setCredit_next_lv(String credit_next_lv) {
		this.credit_next_lv = credit_next_lv;
	}

	public String getCredit_lv() {
		return credit_lv;
	}

	public void setCredit_lv(String credit_lv) {
		this.credit_lv = credit_lv;
	}

	public String getCharm_lv() {
		return charm_lv;
	}

	public void setCharm_lv(String charm_lv) {
		this.charm_lv = charm_lv;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}

	public String getLike_trunk() {
		return like_trunk;
	}

	public void setLike_trunk(String like_trunk) {
		this.like_trunk = like_trunk;
	}

	public String getCan_like() {
		return can_like;
	}

	public void setCan_like(String can_like) {
		this.can_like = can_like;
	}

	public String getBlocking() {
		return blocking;
	}

	public void setBlocking(String blocking) {
		this.blocking = blocking;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	/**
	 * Static nested record that holds an id and several sized variants (thumb_720, thumb_640, ori,
	 * middle, thumb) of one cover image as strings; every field stays null until set.
	 */
	public static class Covers implements Serializable {

		private static final long serialVersionUID = 7836938416086665317L;
		private String id;
		private String thumb_720;
		private String thumb_640;
		private String ori;
		private String middle;
		private String thumb;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getThumb_720() {
			return thumb_720;
		}

		public void setThumb_720(String thumb_720) {
			this.thumb_720 = thumb_720;
		}

		public String getThumb_640() {
			return thumb_640;
		}

		public void setThumb_640(String thumb_640) {
			this.thumb_640 = thumb_640;
		}

		public String getOri() {
			return ori;
		}

		public void setOri(String ori) {
			this.ori = ori;
		}

		public String getMiddle() {
			return middle;
		}

		public void setMiddle(String middle) {
			this.middle = middle;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

	}

	/**
	 * Allocates a new array of count freshly constructed Covers, each with null fields, and
	 * neither reads nor changes the covers field. A count of 0 gives an empty array, and a
	 * negative count throws NegativeArraySizeException. For count 3 the result holds three
	 * distinct Covers objects, not three references to one.
	 */
	public Covers[] getCovers(int count) {
		Covers[] result = new Covers[count];
		for (int i = 0; i < count; i++) {
			// Each slot gets its own instance, so callers can fill them independently.
			result[i] = new Covers();
		}
		return result;
	}

}
