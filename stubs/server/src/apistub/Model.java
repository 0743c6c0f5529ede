package apistub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored records of the API stand-in server. They are plain mutable holders: every read and
 * write happens under the Store lock (ApiServer takes it for each request), so none of them
 * synchronises itself. Image fields hold a file name in the Store's files directory; Views turns
 * them into URLs.
 */
final class Model {

	private Model() {
	}

	/** A user: an email account and/or third-party (qq, weibo) sign-ins, with profile and settings. */
	static final class Account {
		final int id;
		final String imPassword;
		String email;
		String password;
		/** Sign-in type ("qq", "weibo") to that service's user id. */
		final Map<String, String> thirdIds = new LinkedHashMap<String, String>();
		String nickname;
		String gender = "M";
		String signature;
		String birthdate;
		String avatar; // file name, null = default avatar
		String bg = "1"; // preset background number "1".."9"
		String bgFile; // own background picture, wins over bg
		/** Cover slot id to file name. */
		final Map<String, String> covers = new LinkedHashMap<String, String>();
		/** user_setinfo's settings_* keys without the prefix, e.g. push_chat -> "ON". */
		final Map<String, String> settings = new LinkedHashMap<String, String>();
		/** The official account (id 1): never logs in, never shows up in searches or shakes. */
		boolean system;
		int charm;
		int credit;
		int visits;
		/** Charm won since the likes list was last opened (message_list "charm"). */
		int charmUnseen;
		/** Relation maps: other user id to the Store sequence number at which it was added. */
		final Map<Integer, Integer> followees = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Integer> liked = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Integer> blocked = new LinkedHashMap<Integer, Integer>();
		/** Users this one has chatted with; filled by the chat side (LoginResponse im_friends). */
		final Set<Integer> imFriends = new HashSet<Integer>();
		/** Highest follow sequence already shown in the fans list (for its new_count). */
		int fansSeenSeq;
		/** Photos waiting for the next message_polling: tossed to me, and auto-picked. */
		final List<Integer> inbox = new ArrayList<Integer>();
		final List<Integer> inbox2 = new ArrayList<Integer>();
		final Set<Integer> seenPhotos = new HashSet<Integer>();
		/** Whether the first-run welcome photos were handed out. */
		boolean welcomed;
		String tossDay;
		int tossCount;
		String autopickDay;

		Account(int id, String imPassword) {
			this.id = id;
			this.imPassword = imPassword;
			settings.put("push", "ON");
			settings.put("message", "ON");
			settings.put("gps", "ON");
			settings.put("push_comment", "ON");
			settings.put("push_chat", "ON");
			settings.put("push_sound", "ON");
			settings.put("push_vibration", "ON");
			settings.put("push_hello", "ON");
			settings.put("push_chat_nodetail", "OFF");
			settings.put("im_hello", "ON");
			settings.put("bwsave", "OFF");
			settings.put("autopick", "0");
			settings.put("autopick_time", "22:00");
			settings.put("share_weixin", "1");
		}
	}

	/** A tossed photo. type is "random", "fans" or "random_only". */
	static final class Photo {
		final int id;
		final int ownerId;
		final String file;
		int width;
		int height;
		int expire;
		String type;
		long created;
		/** Voter id to sequence number. */
		final Map<Integer, Integer> votes = new LinkedHashMap<Integer, Integer>();
		final Set<Integer> reporters = new HashSet<Integer>();
		int views;
		int shares;
		boolean deleted;

		Photo(int id, int ownerId, String file) {
			this.id = id;
			this.ownerId = ownerId;
			this.file = file;
		}
	}

	/** A comment on a photo, optionally answering another comment. */
	static final class Comment {
		final int id;
		final int photoId;
		final int userId;
		String content;
		int replyToId; // comment id, 0 = the photo itself
		long created;
		boolean deleted;

		Comment(int id, int photoId, int userId) {
			this.id = id;
			this.photoId = photoId;
			this.userId = userId;
		}
	}

	/**
	 * A board post. A thread head has threadId == id and floorId 0; a floor (reply to the head)
	 * has floorId == id; a sub-reply has the floorId of the floor it was written under.
	 */
	static final class Post {
		final int id;
		final int userId;
		int threadId;
		int floorId;
		int replyToUserId; // sub-reply answering another sub-reply
		int postOrder;
		int floors; // thread head only: floors used so far
		String title;
		String file;
		int width;
		int height;
		int noForward;
		long created;
		long lastReplyTime;
		int lastReplyUserId;
		int views;
		int forwards;
		boolean deleted;
		boolean expired;
		final Set<Integer> reporters = new HashSet<Integer>();
		final Set<Integer> readers = new HashSet<Integer>();

		Post(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	/** A mood ("talk"): an original, a forward (originalId set) or a comment (rootId set). */
	static final class Talk {
		final int id;
		final int userId;
		int rootId; // comment: the talk it belongs to
		int replyToUserId; // comment answering another comment
		int originalId; // forward: the original talk
		String title;
		String file;
		int width;
		int height;
		long created;
		final Map<Integer, Integer> likes = new LinkedHashMap<Integer, Integer>();
		final Set<Integer> reporters = new HashSet<Integer>();
		boolean deleted;

		Talk(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	/**
	 * One row of a user's message lists. type: "1" photo comment, "2" photo like, "3" post reply,
	 * "4" talk like, "5" talk comment. The referenced records are read when the list is shown.
	 */
	static final class Notice {
		final int id;
		final int toUserId;
		final String type;
		final int fromUserId;
		String content;
		String replyText; // text of my photo comment / post / talk that was answered
		int replyUserId; // whose text that was
		int photoId;
		int commentId;
		int postId; // the new post reply
		int talkId; // the liked talk, or the new talk comment
		long created;
		boolean seen;

		Notice(int id, int toUserId, String type, int fromUserId) {
			this.id = id;
			this.toUserId = toUserId;
			this.type = type;
			this.fromUserId = fromUserId;
		}
	}
}
