package apistub;

import apistub.Model.Account;
import apistub.Model.Comment;
import apistub.Model.Notice;
import apistub.Model.Photo;
import apistub.Model.Post;
import apistub.Model.Talk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns stored records into the JSON objects the app's beans parse, as seen by one viewer (the
 * follow/block flags, has_vote, need_follow... depend on who asks). Keys and value types follow
 * the beans: User.java keeps its counts as strings, ids are ints, flags "0"/"1" strings, and
 * havenextpage/is_read/has_vote are JSON booleans. Null values are left out of the reply.
 */
final class Views {

	private final Store s;

	Views(Store s) {
		this.s = s;
	}

	/** A JSON object from key/value pairs, in order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** Level for a charm or credit value: one level per 10 points. */
	private static int level(int points) {
		return points / 10;
	}

	Map<String, Object> user(Account u, Account viewer) {
		Map<String, Object> m = obj("id", u.id, "nickname", u.nickname, "gender", u.gender);
		String avatar = s.avatarUrl(u);
		m.put("avatar", avatar);
		m.put("avatar_tiny", avatar);
		m.put("avatar_large", avatar);
		m.put("avatar_ori", avatar);
		m.put("signature", u.signature);
		m.put("birthdate", u.birthdate);
		m.put("fans_count", String.valueOf(s.fansOf(u).size()));
		m.put("followees_count", String.valueOf(u.followees.size()));
		m.put("covers", covers(u));
		int likedBy = 0;
		for (Account a : s.users.values()) {
			if (a.liked.containsKey(u.id)) {
				likedBy++;
			}
		}
		m.put("liked_count", String.valueOf(likedBy));
		m.put("visit_count", String.valueOf(u.visits));
		m.put("credit", String.valueOf(u.credit));
		m.put("credit_lv", String.valueOf(level(u.credit)));
		m.put("credit_next_lv", String.valueOf((level(u.credit) + 1) * 10 - u.credit));
		m.put("charm", String.valueOf(u.charm));
		m.put("charm_lv", String.valueOf(level(u.charm)));
		m.put("bg", u.bgFile != null ? s.fileUrl(u.bgFile) : u.bg);
		m.put("follow", flag(s.follows(viewer, u)));
		m.put("followed", flag(s.follows(u, viewer)));
		m.put("blocking", flag(viewer.blocked.containsKey(u.id)));
		m.put("like_trunk", viewer.liked.containsKey(u.id) ? "2" : "1");
		m.put("can_like", flag(viewer.id != u.id));
		int photoLikes = 0;
		for (Photo p : s.photos.values()) {
			if (p.ownerId == u.id && !p.deleted) {
				photoLikes += p.votes.size();
			}
		}
		m.put("photo_liked_count", String.valueOf(photoLikes));
		// py is the pinyin of the nickname; only Latin nicknames can be spelt here
		if (u.nickname != null && u.nickname.matches("[A-Za-z][A-Za-z0-9 ]*")) {
			m.put("py", u.nickname.toLowerCase().replace(" ", ""));
		}
		return m;
	}

	private List<Object> covers(Account u) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String> e : u.covers.entrySet()) {
			String url = s.fileUrl(e.getValue());
			list.add(obj("id", e.getKey(), "thumb", url, "middle", url, "ori", url, "thumb_640", url,
					"thumb_720", url));
		}
		return list;
	}

	Map<String, Object> settings(Account u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(u.settings);
		m.put("birthdate", u.birthdate);
		return m;
	}

	/** PhotoGoodCommentItem.Photo; the one stored image serves every thumb size. */
	Map<String, Object> photo(Photo p, Account viewer) {
		Account owner = s.users.get(p.ownerId);
		String url = s.fileUrl(p.file);
		int comments = 0;
		for (Comment c : s.comments.values()) {
			if (c.photoId == p.id && !c.deleted) {
				comments++;
			}
		}
		Map<String, Object> m = obj("id", p.id, "user", user(owner, viewer), "thumb_url_t", url, "thumb_url_s", url,
				"thumb_url_m", url, "thumb_url_b", url, "width", p.width, "height", p.height, "expire", p.expire,
				"vote_good", p.votes.size(), "comment_count", String.valueOf(comments), "create_time",
				Store.time(p.created));
		m.put("views", p.views); // the sys_phototimer count; the app reads none of it
		if ("1".equals(owner.settings.get("share_weixin"))) {
			m.put("share_weixin_text", owner.nickname + "在泡泡秀抛出了一张照片，快来看看吧");
			m.put("share_weixin_show_url", s.pageUrl(p.file));
		}
		return m;
	}

	/** PhotoCommentlistResponse.Comment; reply_to is the name of whom the comment answers. */
	Map<String, Object> comment(Comment c, Account viewer) {
		Comment to = c.replyToId > 0 ? s.comments.get(c.replyToId) : null;
		Account replyTo = s.users.get(to != null ? to.userId : s.photos.get(c.photoId).ownerId);
		return obj("id", String.valueOf(c.id), "user", user(s.users.get(c.userId), viewer), "content", c.content,
				"reply_to", replyTo.nickname, "create_time", Store.time(c.created));
	}

	/**
	 * PostThreadResponse.PostThreadItem (also read as PostsItem). withPosts adds the "Posts"
	 * preview: the first five sub-replies of a floor.
	 */
	Map<String, Object> postItem(Post p, Account viewer, boolean withPosts) {
		Map<String, Object> m = obj("id", p.id, "title", p.title, "anonymous", "0", "User",
				user(s.users.get(p.userId), viewer));
		if (p.replyToUserId != 0) {
			m.put("ReplyTo", user(s.users.get(p.replyToUserId), viewer));
		}
		List<Post> replies = replies(p);
		m.put("forward_count", p.forwards);
		m.put("subpost_count", replies.size());
		m.put("view_count", p.views);
		m.put("post_order", p.postOrder);
		m.put("no_forward", p.noForward);
		m.put("last_reply_name", p.lastReplyUserId != 0 ? s.users.get(p.lastReplyUserId).nickname : null);
		m.put("last_reply_time", Store.time(p.lastReplyTime));
		m.put("is_read", p.readers.contains(viewer.id));
		m.put("is_expired", p.expired);
		m.put("expire", 0);
		m.put("create_time", Store.time(p.created));
		m.put("status", 1); // 1 = published (0 would be "under review")
		putImage(m, p.file, p.width, p.height);
		if (withPosts) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < replies.size() && i < 5; i++) {
				list.add(postItem(replies.get(i), viewer, false));
			}
			m.put("Posts", obj("havenextpage", replies.size() > 5, "total", replies.size(), "list", list));
		}
		return m;
	}

	/** PostTimeLineResponse.PostTimeItem: the same post with its counts as strings. */
	Map<String, Object> timeItem(Post p, Account viewer) {
		Map<String, Object> m = obj("id", String.valueOf(p.id), "anonymous", "0", "title", p.title, "create_time",
				Store.time(p.created), "forward_count", String.valueOf(p.forwards), "subpost_count",
				String.valueOf(replies(p).size()), "view_count", String.valueOf(p.views), "post_order",
				String.valueOf(p.postOrder), "no_forward", String.valueOf(p.noForward), "last_reply_name",
				p.lastReplyUserId != 0 ? s.users.get(p.lastReplyUserId).nickname : null, "last_reply_time",
				Store.time(p.lastReplyTime), "User", user(s.users.get(p.userId), viewer), "is_read",
				p.readers.contains(viewer.id), "is_expired", flag(p.expired), "expire", "0");
		putImage(m, p.file, p.width, p.height);
		return m;
	}

	/** Live replies under a post, oldest first: a head's floors, or a floor's sub-replies. */
	List<Post> replies(Post p) {
		List<Post> list = new ArrayList<Post>();
		for (Post q : s.posts.values()) {
			if (q.deleted || q.id == p.id) {
				continue;
			}
			boolean floorOfHead = p.floorId == 0 && q.threadId == p.id && q.floorId == q.id;
			boolean subOfFloor = p.floorId == p.id && q.floorId == p.id;
			if (floorOfHead || subOfFloor) {
				list.add(q);
			}
		}
		return list;
	}

	/** TalkEventlistResponse.TalkEvent. */
	Map<String, Object> talk(Talk t, Account viewer) {
		Account author = s.users.get(t.userId);
		int comments = 0;
		int forwards = 0;
		for (Talk x : s.talks.values()) {
			if (!x.deleted && x.rootId == t.id) {
				comments++;
			}
			if (!x.deleted && x.originalId == t.id) {
				forwards++;
			}
		}
		Map<String, Object> m = obj("id", t.id, "user", user(author, viewer), "title",
				t.deleted ? "该心情已被删除" : t.title, "create_time", Store.time(t.created), "status", 1,
				"comment_count", comments, "forward_count", forwards, "like_count", t.likes.size(), "has_vote",
				t.likes.containsKey(viewer.id), "is_recommand", false, "need_follow",
				viewer.id != author.id && !s.follows(viewer, author));
		if (t.replyToUserId != 0) {
			m.put("replyTo", user(s.users.get(t.replyToUserId), viewer));
		}
		if (t.originalId != 0) {
			m.put("originalTalk", talk(s.talks.get(t.originalId), viewer));
		}
		if (!t.deleted) {
			putImage(m, t.file, t.width, t.height);
		}
		return m;
	}

	private void putImage(Map<String, Object> m, String file, int width, int height) {
		if (file != null) {
			String url = s.fileUrl(file);
			m.put("thumb_url", url);
			m.put("thumb_url_s", url);
			m.put("thumb_url_m", url);
			m.put("thumb_url_t", url);
			m.put("thumb_url_b", url);
			m.put("width", width);
			m.put("height", height);
		}
	}

	/** PhotoGoodCommentItem: one row of message_list / message_commentlist. */
	Map<String, Object> notice(Notice n, Account viewer) {
		Map<String, Object> m = obj("id", n.id, "type", n.type, "user", user(s.users.get(n.fromUserId), viewer),
				"content", n.content, "create_time", Store.time(n.created));
		if (n.replyText != null) {
			m.put("reply_comment", n.replyText);
			m.put("reply_name", s.users.get(n.replyUserId).nickname);
		}
		if ("1".equals(n.type) || "2".equals(n.type)) {
			m.put("photo", photo(s.photos.get(n.photoId), viewer));
			if (n.commentId != 0) {
				m.put("comment_id", String.valueOf(n.commentId));
			}
		} else if ("3".equals(n.type)) {
			Post reply = s.posts.get(n.postId);
			m.put("post_id", String.valueOf(reply.floorId)); // the floor to open
			m.put("reply_post_id", String.valueOf(reply.id)); // the post to answer
			m.put("post_order", String.valueOf(reply.postOrder));
			m.put("thread_id", String.valueOf(reply.threadId));
		} else if ("4".equals(n.type)) {
			Talk liked = s.talks.get(n.talkId);
			m.put("talk", talk(liked, viewer));
			m.put("thread_id", String.valueOf(n.talkId));
			// the likes list shows every row's picture from "photo": here the mood's own, if any
			String url = liked.file == null ? null : s.fileUrl(liked.file);
			m.put("photo", obj("id", liked.id, "thumb_url_t", url, "thumb_url_s", url));
		} else if ("5".equals(n.type)) {
			Talk comment = s.talks.get(n.talkId);
			m.put("reply_talk_id", String.valueOf(comment.id)); // answering it targets this comment
			m.put("thread_id", String.valueOf(comment.rootId));
			m.put("talk", talk(s.talks.get(comment.rootId), viewer));
		}
		return m;
	}
}
