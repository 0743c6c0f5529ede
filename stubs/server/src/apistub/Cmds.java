package apistub;

import static apistub.Views.obj;

import apistub.Model.Account;
import apistub.Model.Comment;
import apistub.Model.Notice;
import apistub.Model.Photo;
import apistub.Model.Post;
import apistub.Model.Talk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * The cmd dispatcher and one handler per cmd. Every answer is {rsp, message, data}: rsp "1" on
 * success, rsp "0" with a readable (Chinese) message on failure. Handlers run under the Store lock.
 */
final class Cmds {

	private static final int PAGE = 20;
	private static final int DAILY_TOSSES = 20;
	/** Strangers whose inbox a "random" toss reaches, besides the shake pool. */
	private static final int RANDOM_RECEIVERS = 3;
	/** Reports after which a photo leaves the shake pool. */
	private static final int REPORTS_TO_HIDE = 3;

	private final Store s;
	private final Views v;

	Cmds(Store s) {
		this.s = s;
		this.v = new Views(s);
	}

	/** The request: top-level cmd and sid, its data object, the file of a multipart upload. */
	static final class Req {
		final String cmd;
		final String sid;
		final JsonObject data;
		final byte[] file;
		Account me;

		Req(JsonObject json, byte[] file) {
			this.cmd = text(json.get("cmd"));
			this.sid = text(json.get("sid"));
			this.data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data")
					: new JsonObject();
			this.file = file;
		}

		private static String text(JsonElement e) {
			if (e == null || e.isJsonNull()) {
				return null;
			}
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String str(String key) {
			return text(data.get(key));
		}

		/** A trimmed, non-empty string, or null. */
		String text(String key) {
			String t = str(key);
			return t == null || t.trim().isEmpty() ? null : t.trim();
		}

		int num(String key, int def) {
			return toInt(str(key), def);
		}

		List<String> list(String key) {
			List<String> list = new ArrayList<String>();
			JsonElement e = data.get(key);
			if (e != null && e.isJsonArray()) {
				for (JsonElement x : e.getAsJsonArray()) {
					list.add(text(x));
				}
			}
			return list;
		}
	}

	static int toInt(String t, int def) {
		try {
			return t == null ? def : Integer.parseInt(t.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static Map<String, Object> ok(Object data) {
		return obj("rsp", "1", "message", "", "data", data);
	}

	/** Success whose data carries just a message (the app shows data.message). */
	static Map<String, Object> done(String message) {
		return ok(obj("message", message));
	}

	static Map<String, Object> fail(String message) {
		return obj("rsp", "0", "message", message);
	}

	/** Failure for the callers that read data even when rsp is "0". */
	static Map<String, Object> fail(String message, Object data) {
		return obj("rsp", "0", "message", message, "data", data);
	}

	Map<String, Object> handle(Req r) throws IOException {
		String cmd = r.cmd == null ? "" : r.cmd;
		switch (cmd) {
		case "user_login":
			return login(r);
		case "user_register":
			return register(r);
		case "user_retrivepwd":
			return retrievePassword(r);
		default:
			break;
		}
		r.me = s.bySession(r.sid);
		if (r.me == null) {
			return fail("登录已失效，请重新登录");
		}
		switch (cmd) {
		// account and profile
		case "user_bindaccount":
			return bindAccount(r);
		case "user_setinfo":
			return setInfo(r);
		case "user_home":
			return userHome(r);
		case "user_batchinfo":
			return batchInfo(r);
		case "user_uploadavatar":
			return uploadAvatar(r);
		case "user_uploadcover":
			return uploadCover(r);
		case "user_setbg":
			return setBackground(r);
		// photos: toss, shake, inbox
		case "photo_uploadbin":
		case "im_uploadphoto":
			return uploadBin(r);
		case "photo_uploadmeta":
			return tossPhoto(r);
		case "photo_pickup":
			return pickup(r);
		case "photo_randompick":
			return randomPick(r);
		case "photo_rolluser":
			return rollUser(r);
		case "message_polling":
			return polling(r);
		case "photo_vote":
			return votePhoto(r);
		case "photo_comment":
			return commentPhoto(r);
		case "photo_commentlist":
			return photoComments(r);
		case "photo_commentdel":
			return deleteComment(r);
		case "photo_report":
			return reportPhoto(r);
		case "photo_delete":
			return deletePhotos(r);
		case "user_album":
			return album(r);
		case "user_charm":
			return charm(r);
		case "sys_phototimer":
			return photoTimer(r);
		// message lists
		case "message_list":
			return messages(r, "2", "4");
		case "message_commentlist":
			return messages(r, "1", "3", "5");
		case "message_delete":
			return deleteMessage(r);
		case "message_clean":
			return cleanMessages(r);
		// people
		case "user_friendslist":
			return friends(r);
		case "user_followees":
		case "user_fans":
		case "user_blocklist":
		case "user_likelist":
		case "talk_likelist":
		case "im_blocklist":
			return userList(r);
		case "user_follow":
			return follow(r);
		case "user_removefans":
			return removeFan(r);
		case "user_block":
			return block(r);
		case "user_report":
			return reportUser(r);
		case "user_like":
			return likeUser(r);
		case "user_visit":
			return visit(r);
		case "search_user":
			return searchUser(r);
		case "user_stars":
			return stars(r);
		// posts
		case "post_uploadmeta":
			return writePost(r);
		case "post_thread":
			return postThread(r);
		case "post_userlist":
			return postUserList(r);
		case "post_timeline":
			return postTimeline(r);
		case "post_baobatopusers":
			return topPosters(r);
		case "post_forward":
		case "post_delete":
		case "post_report":
		case "post_expire":
			return postAction(r);
		// talks
		case "talk_uploadmeta":
			return writeTalk(r);
		case "talk_thread":
			return talkThread(r);
		case "talk_forwardlist":
		case "talk_eventlist":
		case "talk_userlist":
			return talkList(r);
		case "talk_vote":
		case "talk_delete":
		case "talk_report":
			return talkAction(r);
		// misc
		case "heying_uploadmeta":
			return groupPhoto(r);
		case "heyings_share":
		case "heying_share":
			r.me.credit++;
			return done("分享成功");
		case "sys_log":
			s.logs.add(r.me.id + ": " + r.str("log"));
			return done("已收到");
		default:
			return fail("暂不支持该功能（" + cmd + "）");
		}
	}

	// ----- paging

	/** One page of an ordered list; since_id is the key of the last item handed out. */
	static final class Page<T> {
		final List<T> items = new ArrayList<T>();
		String since;
		boolean more;
	}

	/**
	 * Pages a list given in display order. since "0" (or none) is the first page; later pages
	 * hold the items past the cursor key: smaller keys for newest-first lists, larger for
	 * oldest-first ones.
	 */
	static <T> Page<T> page(List<T> ordered, ToIntFunction<T> key, String since, int num, boolean ascending) {
		int cursor = toInt(since, 0);
		Page<T> page = new Page<T>();
		page.since = String.valueOf(cursor);
		for (T item : ordered) {
			int k = key.applyAsInt(item);
			if (cursor > 0 && (ascending ? k <= cursor : k >= cursor)) {
				continue;
			}
			if (page.items.size() == num) {
				page.more = true;
				break;
			}
			page.items.add(item);
			page.since = String.valueOf(k);
		}
		return page;
	}

	private static boolean firstPage(Req r) {
		return toInt(r.str("since_id"), 0) <= 0;
	}

	// ----- account and profile

	private Map<String, Object> login(Req r) {
		String type = r.str("type");
		Account a;
		boolean isNew = false;
		if ("email".equals(type)) {
			String email = r.text("email");
			String password = r.str("password");
			if (email == null || password == null || password.isEmpty()) {
				return fail("请输入邮箱和密码");
			}
			a = s.byEmail(email);
			if (a == null) {
				return fail("该邮箱尚未注册");
			}
			if (!password.equals(a.password)) {
				return fail("密码错误");
			}
		} else if ("qq".equals(type) || "weibo".equals(type)) {
			// the sign-in SDKs are stand-ins: their third_id is taken as proven
			String thirdId = r.text("third_id");
			if (thirdId == null) {
				return fail("第三方登录信息不完整，请重新授权");
			}
			a = s.byThirdId(type, thirdId);
			if (a == null) {
				a = s.newAccount();
				a.thirdIds.put(type, thirdId);
				isNew = true;
			}
		} else {
			return fail("不支持的登录方式");
		}
		return ok(loginData(a, isNew));
	}

	/** LoginResponse.data, with a fresh sid. */
	private Map<String, Object> loginData(Account a, boolean isNew) {
		Map<String, Object> data = obj("sid", s.newSession(a), "user", v.user(a, a), "is_new", String.valueOf(isNew), "settings",
				v.settings(a), "im", obj("server", s.imServer, "domain", s.imDomain, "password", a.imPassword),
				"friends", s.friendIds(a), "im_friends", new ArrayList<Integer>(a.imFriends), "accounts",
				obj("weibo", a.thirdIds.containsKey("weibo"), "qq", a.thirdIds.containsKey("qq")));
		if (s.upgradeUrl != null) {
			data.put("upgrade", obj("url", s.upgradeUrl));
		}
		return data;
	}

	private Map<String, Object> register(Req r) {
		String email = r.text("email");
		String password = r.str("password");
		String nickname = r.text("nickname");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("请输入正确的邮箱地址");
		}
		if (password == null || password.trim().isEmpty()) {
			return fail("请输入密码");
		}
		if (nickname == null) {
			return fail("请填写昵称");
		}
		if (s.byEmail(email) != null) {
			return fail("该邮箱已被注册");
		}
		Account a = s.newAccount();
		a.email = email;
		a.password = password;
		a.nickname = nickname;
		a.gender = "F".equalsIgnoreCase(r.str("gender")) ? "F" : "M";
		Map<String, Object> data = loginData(a, false);
		data.put("email_photo", welcomePhotos(a));
		return ok(data);
	}

	/** A newcomer's first inbox: the latest photos in the shake pool, once per account. */
	private List<Object> welcomePhotos(Account a) {
		List<Object> list = new ArrayList<Object>();
		if (a.welcomed) {
			return list;
		}
		a.welcomed = true;
		List<Photo> pool = pool(a, null);
		Collections.reverse(pool);
		for (Photo p : pool.subList(0, Math.min(5, pool.size()))) {
			a.seenPhotos.add(p.id);
			list.add(v.photo(p, a));
		}
		return list;
	}

	private Map<String, Object> retrievePassword(Req r) {
		String email = r.text("email");
		if (email == null || s.byEmail(email) == null) {
			return fail("该邮箱尚未注册");
		}
		// no mail goes out from the stand-in; the account keeps its password
		return done("重置密码的邮件已发送到" + email + "，请查收");
	}

	private Map<String, Object> bindAccount(Req r) {
		String type = r.str("type");
		String thirdId = r.text("third_id");
		if (!"qq".equals(type) && !"weibo".equals(type) || thirdId == null) {
			return fail("绑定信息不完整，请重新授权");
		}
		Account other = s.byThirdId(type, thirdId);
		if (other != null && other != r.me) {
			return fail("该账号已绑定其他泡泡秀用户");
		}
		r.me.thirdIds.put(type, thirdId);
		return done("绑定成功");
	}

	private Map<String, Object> setInfo(Req r) {
		Account me = r.me;
		String nickname = r.str("nickname");
		String gender = r.str("gender");
		if (nickname != null && nickname.trim().isEmpty()) {
			return fail("昵称不能为空");
		}
		if (gender != null && !"M".equals(gender) && !"F".equals(gender)) {
			return fail("性别只能是男或女");
		}
		if (nickname != null) {
			me.nickname = nickname.trim();
		}
		if (gender != null) {
			me.gender = gender;
		}
		if (r.str("signature") != null) {
			me.signature = r.str("signature");
		}
		if (r.str("birthdate") != null) {
			me.birthdate = r.str("birthdate");
		}
		for (String key : r.data.keySet()) {
			String value = r.str(key);
			if (key.startsWith("settings_") && value != null) {
				String name = key.substring("settings_".length());
				if ("share_weixin".equals(name)) { // sent as ON/OFF, kept as the "1"/"0" the app stores
					value = "ON".equalsIgnoreCase(value) || "1".equals(value) ? "1" : "0";
				}
				me.settings.put(name, value);
			}
		}
		Map<String, Object> data = obj("message", "保存成功", "settings", v.settings(me));
		if (nickname != null && gender != null) { // the first-run profile: welcome photos for the inbox
			data.put("Photo", welcomePhotos(me));
		}
		return ok(data);
	}

	/** user_home; no user_id: the asker's own home. */
	private Map<String, Object> userHome(Req r) {
		String userId = r.text("user_id");
		Account u = userId == null ? r.me : s.users.get(toInt(userId, 0));
		return u == null ? fail("该用户不存在") : ok(v.user(u, r.me));
	}

	/** data: an object keyed by user id. */
	private Map<String, Object> batchInfo(Req r) {
		Map<String, Object> users = obj();
		for (String id : r.list("user_ids")) {
			Account u = s.users.get(toInt(id, 0));
			if (u != null) {
				users.put(String.valueOf(u.id), v.user(u, r.me));
			}
		}
		return ok(users);
	}

	/** Stores the uploaded image; null if there is none or it is no image. */
	private String saveUpload(Req r) throws IOException {
		return r.file == null ? null : s.saveImage(r.file, r.me.id);
	}

	private static final String NO_IMAGE = "没有收到图片，请重新上传";

	private Map<String, Object> uploadAvatar(Req r) throws IOException {
		String file = saveUpload(r);
		if (file == null) {
			return fail(NO_IMAGE);
		}
		r.me.avatar = file;
		return ok(v.user(r.me, r.me));
	}

	private Map<String, Object> uploadCover(Req r) throws IOException {
		String file = saveUpload(r);
		if (file == null) {
			return fail(NO_IMAGE);
		}
		String slot = r.text("id");
		r.me.covers.put(slot == null ? "0" : slot, file);
		return ok(v.user(r.me, r.me));
	}

	/** Multipart: the user's own picture. Form: bgnum, one of the app's preset backgrounds. */
	private Map<String, Object> setBackground(Req r) throws IOException {
		if (r.file != null) {
			String file = saveUpload(r);
			if (file == null) {
				return fail(NO_IMAGE);
			}
			r.me.bgFile = file;
		} else {
			String bgnum = r.str("bgnum");
			if (bgnum == null || !bgnum.matches("[1-9]")) {
				return fail("没有这个背景");
			}
			r.me.bg = bgnum;
			r.me.bgFile = null;
		}
		return ok(v.user(r.me, r.me));
	}

	// ----- photos

	private Map<String, Object> uploadBin(Req r) throws IOException {
		String file = saveUpload(r);
		if (file == null) {
			return fail(NO_IMAGE);
		}
		return ok(obj("filename", file, "url", s.fileUrl(file)));
	}

	/** photo_uploadmeta: publishes an uploaded image, within the daily quota. */
	private Map<String, Object> tossPhoto(Req r) {
		Account me = r.me;
		String file = s.ownUpload(me, r.str("filename"));
		if (file == null) {
			return fail("图片不存在，请重新上传", obj("left", -1, "message", "图片不存在，请重新上传"));
		}
		String today = Store.today();
		if (!today.equals(me.tossDay)) {
			me.tossDay = today;
			me.tossCount = 0;
		}
		if (me.tossCount >= DAILY_TOSSES) {
			return ok(obj("left", -1, "message", "今天的" + DAILY_TOSSES + "次抛图机会已经用完了，明天再来吧"));
		}
		String type = r.str("type");
		if (!"fans".equals(type) && !"random_only".equals(type)) {
			type = "random";
		}
		Photo p = s.newPhoto(me.id, file);
		p.width = r.num("width", 0);
		p.height = r.num("height", 0);
		p.expire = Math.max(1, r.num("expire", 5));
		p.type = type;
		me.tossCount++;
		me.credit++;
		deliver(p, me);
		int left = DAILY_TOSSES - me.tossCount;
		return ok(obj("left", left, "message", left == 0 ? "今天的抛图机会已经用完了，明天再来吧" : "抛图成功", "photo",
				v.photo(p, me)));
	}

	/**
	 * Puts a new photo into inboxes: the owner's fans (types random and fans) and a few strangers
	 * picked at random (random and random_only; never a fan for random_only). random and
	 * random_only photos also enter the shake pool (see pool()).
	 */
	private void deliver(Photo p, Account owner) {
		Set<Account> to = new LinkedHashSet<Account>();
		if (!"random_only".equals(p.type)) {
			for (Account fan : s.fansOf(owner)) {
				if (!s.blockedEitherWay(fan, owner)) {
					to.add(fan);
				}
			}
		}
		if (!"fans".equals(p.type)) {
			List<Account> strangers = new ArrayList<Account>();
			for (Account a : s.people()) {
				if (a != owner && !to.contains(a) && !s.blockedEitherWay(a, owner)
						&& !("random_only".equals(p.type) && a.followees.containsKey(owner.id))) {
					strangers.add(a);
				}
			}
			Collections.shuffle(strangers, s.random);
			to.addAll(strangers.subList(0, Math.min(RANDOM_RECEIVERS, strangers.size())));
		}
		for (Account a : to) {
			a.inbox.add(p.id);
		}
	}

	/**
	 * Photos me may shake up, oldest first: others' random tosses (random_only ones not by someone me
	 * follows), optionally of one gender.
	 */
	private List<Photo> pool(Account me, String gender) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : s.photos.values()) {
			Account owner = s.users.get(p.ownerId);
			if (p.deleted || "fans".equals(p.type) || owner == me || owner.system || s.blockedEitherWay(me, owner)
					|| "random_only".equals(p.type) && me.followees.containsKey(owner.id)
					|| p.reporters.contains(me.id) || p.reporters.size() >= REPORTS_TO_HIDE) {
				continue;
			}
			if (gender == null || gender.isEmpty() || gender.equalsIgnoreCase(owner.gender)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Unseen photos first, each group shuffled. */
	private List<Photo> shuffledPool(Account me, String gender) {
		List<Photo> unseen = new ArrayList<Photo>();
		List<Photo> seen = new ArrayList<Photo>();
		for (Photo p : pool(me, gender)) {
			(me.seenPhotos.contains(p.id) ? seen : unseen).add(p);
		}
		Collections.shuffle(unseen, s.random);
		Collections.shuffle(seen, s.random);
		unseen.addAll(seen);
		return unseen;
	}

	/** photo_pickup, the shake: one random photo of someone else. */
	private Map<String, Object> pickup(Req r) {
		List<Photo> pool = shuffledPool(r.me, r.str("gender"));
		if (pool.isEmpty()) {
			return fail("暂时没有新的照片，过一会儿再来摇吧");
		}
		Photo p = pool.get(0);
		r.me.seenPhotos.add(p.id);
		return ok(v.photo(p, r.me));
	}

	private Map<String, Object> randomPick(Req r) {
		List<Photo> pool = shuffledPool(r.me, r.str("gender"));
		List<Object> list = new ArrayList<Object>();
		int unseen = 0;
		for (Photo p : pool) {
			if (!r.me.seenPhotos.contains(p.id)) {
				unseen++;
			}
		}
		for (Photo p : pool.subList(0, Math.min(PAGE, pool.size()))) {
			r.me.seenPhotos.add(p.id);
			list.add(v.photo(p, r.me));
		}
		return ok(obj("list", list, "havenextpage", unseen > PAGE));
	}

	/** photo_rolluser: a random photo of one user; fans-only photos only for that user's fans. */
	private Map<String, Object> rollUser(Req r) {
		Account u = s.users.get(r.num("user_id", 0));
		if (u == null) {
			return fail("该用户不存在", obj("message", "该用户不存在"));
		}
		List<Photo> photos = new ArrayList<Photo>();
		for (Photo p : s.photos.values()) {
			if (p.ownerId == u.id && !p.deleted && !p.reporters.contains(r.me.id)
					&& (!"fans".equals(p.type) || u == r.me || s.follows(r.me, u))) {
				photos.add(p);
			}
		}
		if (photos.isEmpty() || s.blockedEitherWay(r.me, u)) {
			return ok(obj("message", u.nickname + "还没有可以看的照片"));
		}
		Photo p = photos.get(s.random.nextInt(photos.size()));
		return ok(obj("photo", v.photo(p, r.me)));
	}

	/**
	 * message_polling: hands over (and empties) the inbox and the auto-pick inbox, and counts the
	 * fans and likes that the fans list (user_fans) and the likes list (message_list) have not
	 * shown yet.
	 */
	private Map<String, Object> polling(Req r) {
		List<Object> inbox = drain(r.me.inbox, r.me);
		autoPick(r.me);
		int newFans = 0;
		for (Account f : s.fansOf(r.me)) {
			newFans += f.followees.get(r.me.id) > r.me.fansSeenSeq ? 1 : 0;
		}
		int newLikes = 0;
		for (Notice n : s.notices) {
			newLikes += n.toUserId == r.me.id && !n.seen && ("2".equals(n.type) || "4".equals(n.type)) ? 1 : 0;
		}
		return ok(obj("inbox", obj("list", inbox), "inbox2", obj("list", drain(r.me.inbox2, r.me)), "new_fans",
				newFans, "new_likes", newLikes));
	}

	private List<Object> drain(List<Integer> ids, Account me) {
		List<Object> list = new ArrayList<Object>();
		for (Integer id : ids) {
			Photo p = s.photos.get(id);
			if (p != null && !p.deleted && !s.blockedEitherWay(me, s.users.get(p.ownerId))) {
				me.seenPhotos.add(p.id);
				list.add(v.photo(p, me));
			}
		}
		ids.clear();
		return list;
	}

	/**
	 * Auto-pick (settings autopick = photos per day, autopick_time = "HH:mm"): once a day, after
	 * that time, picks that many unseen pool photos of the other gender into inbox2.
	 */
	private void autoPick(Account me) {
		int count = toInt(me.settings.get("autopick"), 0);
		String today = Store.today();
		if (count <= 0 || today.equals(me.autopickDay)) {
			return;
		}
		LocalTime at;
		try {
			at = LocalTime.parse(me.settings.get("autopick_time"));
		} catch (RuntimeException e) {
			at = LocalTime.of(22, 0);
		}
		if (LocalTime.now().isBefore(at)) {
			return;
		}
		me.autopickDay = today;
		for (Photo p : shuffledPool(me, "F".equals(me.gender) ? "M" : "F")) {
			if (count-- == 0 || me.seenPhotos.contains(p.id)) {
				break;
			}
			me.inbox2.add(p.id);
		}
	}

	private Photo livePhoto(Req r) {
		Photo p = s.photos.get(r.num("photo_id", 0));
		return p == null || p.deleted ? null : p;
	}

	private static final String NO_PHOTO = "照片不存在或已被删除";

	/** photo_vote: a like (once per user), optionally with a comment. */
	private Map<String, Object> votePhoto(Req r) {
		Photo p = livePhoto(r);
		if (p == null) {
			return fail(NO_PHOTO);
		}
		Account owner = s.users.get(p.ownerId);
		if (owner.blocked.containsKey(r.me.id)) {
			return fail("对方已将你屏蔽");
		}
		String content = r.text("content");
		if (!p.votes.containsKey(r.me.id)) {
			p.votes.put(r.me.id, s.nextSeq());
			if (owner != r.me) {
				owner.charm++;
				owner.charmUnseen++;
			}
			Notice n = s.notice(owner.id, "2", r.me, "赞了你的照片");
			if (n != null) {
				n.photoId = p.id;
				n.content = content;
			}
		}
		if (content != null) {
			addComment(p, r.me, content, 0);
		}
		return done("已赞");
	}

	private Map<String, Object> commentPhoto(Req r) {
		String content = r.text("content");
		if (content == null) {
			return fail("评论内容不能为空");
		}
		if ("1".equals(r.str("photo_id"))) { // photo "1" is the feedback channel to the bear
			s.feedback.add(r.me.id + ": " + content);
			return done("感谢你的反馈，泡泡熊已经收到啦");
		}
		Photo p = livePhoto(r);
		if (p == null) {
			return fail(NO_PHOTO);
		}
		if (s.users.get(p.ownerId).blocked.containsKey(r.me.id)) {
			return fail("对方已将你屏蔽");
		}
		Comment to = s.comments.get(r.num("reply_to_comment", 0));
		Comment c = addComment(p, r.me, content, to != null && to.photoId == p.id ? to.id : 0);
		return ok(obj("message", "评论成功", "id", String.valueOf(c.id)));
	}

	/**
	 * Adds a comment and tells the photo owner and the answered commenter. A comment identical to
	 * one the same user already left there is taken as a re-sent queued request.
	 */
	private Comment addComment(Photo p, Account me, String content, int replyToId) {
		for (Comment c : s.comments.values()) {
			if (c.photoId == p.id && c.userId == me.id && !c.deleted && c.replyToId == replyToId
					&& c.content.equals(content)) {
				return c;
			}
		}
		Comment c = s.newComment(p.id, me.id);
		c.content = content;
		c.replyToId = replyToId;
		me.credit++;
		Comment to = s.comments.get(replyToId);
		fillCommentNotice(s.notice(p.ownerId, "1", me, "评论了你的照片"), c, to);
		if (to != null && to.userId != p.ownerId) {
			fillCommentNotice(s.notice(to.userId, "1", me, "回复了你的评论"), c, to);
		}
		return c;
	}

	private static void fillCommentNotice(Notice n, Comment c, Comment to) {
		if (n != null) {
			n.photoId = c.photoId;
			n.commentId = c.id;
			n.content = c.content;
			if (to != null) {
				n.replyText = to.content;
				n.replyUserId = to.userId;
			}
		}
	}

	private Map<String, Object> photoComments(Req r) {
		Photo p = livePhoto(r);
		if (p == null) {
			return fail(NO_PHOTO);
		}
		List<Comment> all = new ArrayList<Comment>();
		for (Comment c : s.comments.values()) {
			if (c.photoId == p.id && !c.deleted) {
				all.add(0, c); // newest first
			}
		}
		Page<Comment> page = page(all, c -> c.id, r.str("since_id"), PAGE, false);
		List<Object> list = new ArrayList<Object>();
		for (Comment c : page.items) {
			list.add(v.comment(c, r.me));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	private Map<String, Object> deleteComment(Req r) {
		Comment c = s.comments.get(r.num("id", 0));
		if (c == null || c.deleted) {
			return done("评论已删除");
		}
		if (c.userId != r.me.id && s.photos.get(c.photoId).ownerId != r.me.id) {
			return fail("只能删除自己的评论或自己照片下的评论");
		}
		c.deleted = true;
		return done("评论已删除");
	}

	private Map<String, Object> reportPhoto(Req r) {
		Photo p = livePhoto(r);
		if (p == null) {
			return fail(NO_PHOTO);
		}
		p.reporters.add(r.me.id);
		return done("举报成功，我们会尽快处理");
	}

	private Map<String, Object> deletePhotos(Req r) {
		int deleted = 0;
		for (String id : r.list("photo_ids")) {
			Photo p = s.photos.get(toInt(id, 0));
			if (p != null && p.ownerId == r.me.id && !p.deleted) {
				p.deleted = true;
				deleted++;
			}
		}
		return deleted == 0 ? fail("没有可以删除的照片") : done("已删除" + deleted + "张照片");
	}

	/** user_album: a user's tossed photos, newest first, optionally of one type; since_id is an int. */
	private Map<String, Object> album(Req r) {
		String userId = r.text("user_id");
		Account u = userId == null ? r.me : s.users.get(toInt(userId, 0));
		if (u == null) {
			return fail("该用户不存在");
		}
		String type = r.text("type");
		List<Photo> all = new ArrayList<Photo>();
		for (Photo p : s.photos.values()) {
			boolean visible = u == r.me || !"fans".equals(p.type) || s.follows(r.me, u);
			if (p.ownerId == u.id && !p.deleted && visible && (type == null || type.equals(p.type))) {
				all.add(0, p);
			}
		}
		Page<Photo> page = page(all, p -> p.id, r.str("since_id"), r.num("num", PAGE), false);
		List<Object> list = new ArrayList<Object>();
		for (Photo p : page.items) {
			list.add(v.photo(p, r.me));
		}
		return ok(obj("list", list, "since_id", Integer.parseInt(page.since), "havenextpage", page.more));
	}

	/** user_charm (type share_weixin): a shared photo earns its owner charm. */
	private Map<String, Object> charm(Req r) {
		Photo p = livePhoto(r);
		if (p == null) {
			return fail(NO_PHOTO);
		}
		p.shares++;
		r.me.credit++;
		Account owner = s.users.get(p.ownerId);
		if (owner != r.me) {
			owner.charm++;
			owner.charmUnseen++;
		}
		return done("分享成功");
	}

	/** sys_phototimer: log = [[photo_id, views], ...]. */
	private Map<String, Object> photoTimer(Req r) {
		JsonElement log = r.data.get("log");
		if (log != null && log.isJsonArray()) {
			for (JsonElement e : log.getAsJsonArray()) {
				JsonArray pair = e.isJsonArray() ? e.getAsJsonArray() : null;
				Photo p = pair != null && pair.size() == 2 ? s.photos.get(toInt(Req.text(pair.get(0)), 0)) : null;
				if (p != null) {
					p.views += toInt(Req.text(pair.get(1)), 0);
				}
			}
		}
		return done("已记录");
	}

	// ----- message lists

	/**
	 * message_list (likes: types 2, 4) and message_commentlist (comments and replies: 1, 3, 5),
	 * newest first. The first page reports how many rows are new and marks them seen; the likes
	 * list also reports the charm won since it was last opened.
	 */
	private Map<String, Object> messages(Req r, String... types) {
		List<String> wanted = Arrays.asList(types);
		List<Notice> all = new ArrayList<Notice>();
		for (Notice n : s.notices) {
			if (n.toUserId == r.me.id && wanted.contains(n.type)) {
				all.add(0, n);
			}
		}
		int newCount = 0;
		if (firstPage(r)) {
			for (Notice n : all) {
				if (!n.seen) {
					n.seen = true;
					newCount++;
				}
			}
		}
		Page<Notice> page = page(all, n -> n.id, r.str("since_id"), r.num("num", PAGE), false);
		List<Object> list = new ArrayList<Object>();
		for (Notice n : page.items) {
			list.add(v.notice(n, r.me));
		}
		Map<String, Object> data = obj("list", list, "since_id", page.since, "havenextpage", page.more, "new_count",
				newCount);
		if (wanted.contains("2")) {
			data.put("charm", firstPage(r) ? r.me.charmUnseen : 0);
			if (firstPage(r)) {
				r.me.charmUnseen = 0;
			}
		}
		return ok(data);
	}

	private Map<String, Object> deleteMessage(Req r) {
		int id = r.num("id", 0);
		s.notices.removeIf(n -> n.id == id && n.toUserId == r.me.id);
		return done("已删除");
	}

	/** message_clean: type "reply" clears the comment list, "vote"/"good" the likes list. */
	private Map<String, Object> cleanMessages(Req r) {
		String type = r.str("type");
		List<String> types;
		if ("reply".equals(type)) {
			types = Arrays.asList("1", "3", "5");
		} else if ("vote".equals(type) || "good".equals(type)) {
			types = Arrays.asList("2", "4");
		} else {
			return fail("未知的消息类型");
		}
		s.notices.removeIf(n -> n.toUserId == r.me.id && types.contains(n.type));
		return done("已清空");
	}

	// ----- people

	/** user_friendslist: data is the array of mutual followers. */
	private Map<String, Object> friends(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Integer id : s.friendIds(r.me)) {
			list.add(v.user(s.users.get(id), r.me));
		}
		return ok(list);
	}

	/**
	 * The user lists parsed as UserFolloweesResponse (list, since_id, havenextpage, total,
	 * new_count), newest relation first: followees, fans, blocked users (user_blocklist and, with
	 * an int since_id, im_blocklist), liked users, and the likers of a talk.
	 */
	private Map<String, Object> userList(Req r) {
		Account me = r.me;
		List<int[]> rel = new ArrayList<int[]>(); // {user id, sequence}
		switch (r.cmd) {
		case "user_followees":
			addAll(rel, me.followees);
			break;
		case "user_fans":
			for (Account f : s.fansOf(me)) {
				rel.add(new int[] { f.id, f.followees.get(me.id) });
			}
			break;
		case "user_likelist":
			addAll(rel, me.liked);
			break;
		case "talk_likelist":
			Talk t = s.talks.get(r.num("talk_id", 0));
			if (t == null || t.deleted) {
				return fail("该心情已被删除");
			}
			addAll(rel, t.likes);
			break;
		default: // user_blocklist, im_blocklist
			addAll(rel, me.blocked);
			break;
		}
		rel.sort(Comparator.comparingInt((int[] x) -> x[1]).reversed());
		int newCount = 0;
		if ("user_fans".equals(r.cmd) && firstPage(r)) {
			int seen = me.fansSeenSeq;
			for (int[] x : rel) {
				newCount += x[1] > seen ? 1 : 0;
				me.fansSeenSeq = Math.max(me.fansSeenSeq, x[1]);
			}
		}
		Page<int[]> page = page(rel, x -> x[1], r.str("since_id"), r.num("num", PAGE), false);
		List<Object> list = new ArrayList<Object>();
		for (int[] x : page.items) {
			list.add(v.user(s.users.get(x[0]), me));
		}
		if ("im_blocklist".equals(r.cmd)) {
			return ok(obj("list", list, "since_id", Integer.parseInt(page.since)));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more, "total",
				String.valueOf(rel.size()), "new_count", newCount));
	}

	private static void addAll(List<int[]> rel, Map<Integer, Integer> relation) {
		for (Map.Entry<Integer, Integer> e : relation.entrySet()) {
			rel.add(new int[] { e.getKey(), e.getValue() });
		}
	}

	private Account otherUser(Req r, String key) {
		return s.users.get(r.num(key, 0));
	}

	/**
	 * user_follow (cancel "1" unfollows). Raises new_followee / new_followee_bi for the followee
	 * and add_friend / remove_friend for both when a friendship begins or ends.
	 */
	private Map<String, Object> follow(Req r) {
		Account me = r.me;
		Account u = otherUser(r, "followee_id");
		if (u == null) {
			return fail("该用户不存在");
		}
		if (u == me) {
			return fail("不能关注自己");
		}
		if ("1".equals(r.str("cancel"))) {
			if (me.followees.remove(u.id) != null && s.follows(u, me)) {
				friendshipEnded(me, u);
			}
			return done("已取消关注");
		}
		if (u.blocked.containsKey(me.id)) {
			return fail("对方已将你屏蔽，无法关注");
		}
		boolean mutual = s.follows(u, me);
		if (!me.followees.containsKey(u.id)) {
			me.followees.put(u.id, s.nextSeq());
			s.event(mutual ? "new_followee_bi" : "new_followee", u.id, me.id, r.str("from"), String.valueOf(me.id));
			if (mutual) {
				s.event("add_friend", me.id, u.id, null, String.valueOf(u.id));
				s.event("add_friend", u.id, me.id, null, String.valueOf(me.id));
			}
		}
		return done(mutual ? "关注成功，你们已经是好友了" : "关注成功");
	}

	private void friendshipEnded(Account a, Account b) {
		s.event("remove_friend", a.id, b.id, null, String.valueOf(b.id));
		s.event("remove_friend", b.id, a.id, null, String.valueOf(a.id));
	}

	private Map<String, Object> removeFan(Req r) {
		Account fan = otherUser(r, "user_id");
		if (fan != null && fan.followees.remove(r.me.id) != null && s.follows(r.me, fan)) {
			friendshipEnded(r.me, fan);
		}
		return done("已移除粉丝");
	}

	private Map<String, Object> block(Req r) {
		Account u = otherUser(r, "user_id");
		if (u == null) {
			return fail("该用户不存在");
		}
		if (u == r.me) {
			return fail("不能屏蔽自己");
		}
		if ("1".equals(r.str("cancel"))) {
			r.me.blocked.remove(u.id);
			return done("已取消屏蔽");
		}
		if (!r.me.blocked.containsKey(u.id)) {
			r.me.blocked.put(u.id, s.nextSeq());
		}
		return done("已屏蔽" + u.nickname);
	}

	/** user_report; block 1 also blocks the user. */
	private Map<String, Object> reportUser(Req r) {
		Account u = otherUser(r, "user_id");
		if (u == null || u == r.me) {
			return fail("该用户不存在");
		}
		s.feedback.add("report user " + u.id + " by " + r.me.id);
		if (r.num("block", 0) == 1 && !r.me.blocked.containsKey(u.id)) {
			r.me.blocked.put(u.id, s.nextSeq());
		}
		return done("举报成功");
	}

	private Map<String, Object> likeUser(Req r) {
		Account u = otherUser(r, "user_id");
		if (u == null) {
			return fail("该用户不存在");
		}
		if (u == r.me) {
			return fail("不能收藏自己");
		}
		if (!r.me.liked.containsKey(u.id)) {
			r.me.liked.put(u.id, s.nextSeq());
		}
		return done("收藏成功");
	}

	private Map<String, Object> visit(Req r) {
		for (String id : r.list("user_ids")) {
			Account u = s.users.get(toInt(id, 0));
			if (u != null && u != r.me) {
				u.visits++;
			}
		}
		return done("已记录");
	}

	/** search_user: by nickname part or exact id, newest account first. */
	private Map<String, Object> searchUser(Req r) {
		String keyword = r.text("keyword");
		if (keyword == null) {
			return fail("请输入要搜索的昵称或ID");
		}
		List<Account> found = new ArrayList<Account>();
		for (Account a : s.people()) {
			boolean hit = a.nickname.toLowerCase().contains(keyword.toLowerCase())
					|| String.valueOf(a.id).equals(keyword);
			if (hit && a != r.me && !a.blocked.containsKey(r.me.id)) {
				found.add(0, a);
			}
		}
		Page<Account> page = page(found, a -> a.id, r.str("since_id"), r.num("num", PAGE), false);
		List<Object> list = new ArrayList<Object>();
		for (Account a : page.items) {
			list.add(v.user(a, r.me));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	/** user_stars: data is the array of the most charming users of a gender (type M/F, or all). */
	private Map<String, Object> stars(Req r) {
		String type = r.text("type");
		List<Account> all = new ArrayList<Account>();
		for (Account a : s.people()) {
			if ((type == null || type.equalsIgnoreCase(a.gender)) && !s.blockedEitherWay(r.me, a)) {
				all.add(a);
			}
		}
		all.sort(Comparator.comparingInt((Account a) -> a.charm).reversed().thenComparingInt(a -> a.id));
		List<Object> list = new ArrayList<Object>();
		for (Account a : all.subList(0, Math.min(30, all.size()))) {
			list.add(v.user(a, r.me));
		}
		return ok(list);
	}

	// ----- posts ("baoba" board)

	private Post livePost(int id) {
		Post p = s.posts.get(id);
		return p == null || p.deleted || s.posts.get(p.threadId).deleted ? null : p;
	}

	/**
	 * post_uploadmeta. No post_id: a new thread. post_id of a thread head: a new floor. post_id
	 * of a floor or of a reply in it: a reply in that floor (answering that reply's author).
	 */
	private Map<String, Object> writePost(Req r) {
		Account me = r.me;
		String title = r.text("title");
		String file = s.ownUpload(me, r.text("filename"));
		if (r.text("filename") != null && file == null) {
			return fail("图片不存在，请重新上传");
		}
		if (title == null && file == null) {
			return fail("内容不能为空");
		}
		int targetId = r.num("post_id", 0);
		Post target = targetId > 0 ? livePost(targetId) : null;
		if (targetId > 0 && target == null) {
			return fail("该帖子已被删除");
		}
		Post p = s.newPost(me.id);
		p.title = title == null ? "" : title;
		p.file = file;
		p.width = r.num("width", 0);
		p.height = r.num("height", 0);
		p.noForward = r.num("no_forward", 0);
		me.credit++;
		if (target == null) {
			p.threadId = p.id;
			p.postOrder = 1;
			return done("发表成功");
		}
		Post head = s.posts.get(target.threadId);
		p.threadId = head.id;
		if (target == head) {
			p.floorId = p.id;
			p.postOrder = ++head.floors + 1; // the head is floor 1
		} else {
			p.floorId = target.floorId;
			p.postOrder = target.postOrder;
			if (target.floorId != target.id) {
				p.replyToUserId = target.userId;
			}
			touched(s.posts.get(target.floorId), me);
		}
		touched(head, me);
		Notice n = s.notice(target.userId, "3", me, "回复了你的帖子");
		if (n != null) {
			n.postId = p.id;
			n.content = p.title;
			n.replyText = target.title;
			n.replyUserId = target.userId;
		}
		return done("回复成功");
	}

	private static void touched(Post p, Account replier) {
		p.lastReplyTime = System.currentTimeMillis();
		p.lastReplyUserId = replier.id;
		p.readers.clear();
	}

	/**
	 * post_thread: for a thread head, the head (first page only) and its floors, each with a
	 * preview of its replies; for a floor (or a reply in it), the floor and its replies.
	 * author_only "1" keeps the thread author's floors; order "1" is newest first.
	 */
	private Map<String, Object> postThread(Req r) {
		Post target = livePost(r.num("post_id", 0));
		if (target == null) {
			return ok(obj("message", "该帖子已被删除", "list", new ArrayList<Object>(), "since_id", "0",
					"havenextpage", false, "total", 0));
		}
		Post head = s.posts.get(target.threadId);
		Post root = target == head ? head : s.posts.get(target.floorId);
		List<Post> children = v.replies(root);
		if ("1".equals(r.str("author_only"))) {
			children.removeIf(p -> p.userId != head.userId);
		}
		boolean newestFirst = "1".equals(r.str("order"));
		if (newestFirst) {
			Collections.reverse(children);
		}
		Page<Post> page = page(children, p -> p.id, r.str("since_id"), PAGE, !newestFirst);
		List<Object> list = new ArrayList<Object>();
		if (firstPage(r)) {
			root.views++;
			root.readers.add(r.me.id);
			list.add(v.postItem(root, r.me, false));
		}
		for (Post p : page.items) {
			list.add(v.postItem(p, r.me, root == head));
		}
		return ok(obj("author", v.user(s.users.get(head.userId), r.me), "list", list, "since_id", page.since,
				"havenextpage", page.more, "total", children.size()));
	}

	private List<Post> threads(Account author) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts.values()) {
			if (p.threadId == p.id && !p.deleted && (author == null || p.userId == author.id)) {
				list.add(0, p);
			}
		}
		return list;
	}

	private Map<String, Object> postUserList(Req r) {
		String userId = r.text("user_id");
		Account u = userId == null ? r.me : s.users.get(toInt(userId, 0));
		if (u == null) {
			return fail("该用户不存在");
		}
		Page<Post> page = page(threads(u), p -> p.id, r.str("since_id"), PAGE, false);
		List<Object> list = new ArrayList<Object>();
		for (Post p : page.items) {
			list.add(v.postItem(p, r.me, false));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	/** post_timeline: all threads newest first; the first page adds the top threads and posters. */
	private Map<String, Object> postTimeline(Req r) {
		List<Post> all = threads(null);
		Page<Post> page = page(all, p -> p.id, r.str("since_id"), PAGE, false);
		List<Object> posts = new ArrayList<Object>();
		for (Post p : page.items) {
			posts.add(v.timeItem(p, r.me));
		}
		List<Object> tops = new ArrayList<Object>();
		List<Object> topUsers = new ArrayList<Object>();
		if (firstPage(r)) {
			List<Post> byReplies = new ArrayList<Post>(all);
			byReplies.removeIf(p -> v.replies(p).isEmpty());
			byReplies.sort(Comparator.comparingInt((Post p) -> v.replies(p).size()).reversed());
			for (Post p : byReplies.subList(0, Math.min(3, byReplies.size()))) {
				tops.add(v.timeItem(p, r.me));
			}
			for (Account a : topPosterList().subList(0, Math.min(5, topPosterList().size()))) {
				topUsers.add(v.user(a, r.me));
			}
		}
		return ok(obj("Tops", tops, "Baobatopusers", topUsers, "Posts", obj("list", posts, "since_id", page.since,
				"havenextpage", page.more, "total", String.valueOf(all.size()))));
	}

	/** Users with threads, most threads first. */
	private List<Account> topPosterList() {
		List<Account> list = new ArrayList<Account>();
		for (Account a : s.people()) {
			if (!threads(a).isEmpty()) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparingInt((Account a) -> threads(a).size()).reversed());
		return list;
	}

	/** post_baobatopusers: ranked, so since_id is the rank reached. */
	private Map<String, Object> topPosters(Req r) {
		List<Account> ranked = topPosterList();
		Page<Account> page = page(ranked, a -> ranked.indexOf(a) + 1, r.str("since_id"), PAGE, true);
		List<Object> list = new ArrayList<Object>();
		for (Account a : page.items) {
			Map<String, Object> user = v.user(a, r.me);
			int heat = 0;
			for (Post p : threads(a)) {
				heat += v.replies(p).size();
			}
			user.put("baobahot", heat);
			list.add(user);
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	/** post_forward, post_delete, post_report, post_expire on one post_id. */
	private Map<String, Object> postAction(Req r) {
		Post p = livePost(r.num("post_id", 0));
		if (p == null) {
			return "post_delete".equals(r.cmd) ? done("已删除") : fail("该帖子已被删除");
		}
		boolean mine = p.userId == r.me.id;
		switch (r.cmd) {
		case "post_forward":
			if (p.noForward == 1) {
				return fail("作者设置了不允许转发");
			}
			p.forwards++;
			return done("转发成功");
		case "post_delete":
			if (!mine && s.posts.get(p.threadId).userId != r.me.id) {
				return fail("只能删除自己的帖子");
			}
			p.deleted = true;
			return done("已删除");
		case "post_report":
			p.reporters.add(r.me.id);
			return done("举报成功，我们会尽快处理");
		default: // post_expire
			if (!mine) {
				return fail("只能结束自己的帖子");
			}
			p.expired = true;
			return done("帖子已结束");
		}
	}

	// ----- talks ("moods")

	private Talk liveTalk(Req r) {
		Talk t = s.talks.get(r.num("talk_id", 0));
		return t == null || t.deleted ? null : t;
	}

	/**
	 * talk_uploadmeta. type original: a new talk. comment: a comment on talk_id (or, given a
	 * comment, an answer in the same talk). forward: a new talk carrying the original of talk_id.
	 */
	private Map<String, Object> writeTalk(Req r) {
		Account me = r.me;
		String type = r.str("type");
		String title = r.text("title");
		String file = s.ownUpload(me, r.text("filename"));
		if (r.text("filename") != null && file == null) {
			return fail("图片不存在，请重新上传");
		}
		Talk target = null;
		Talk root = null;
		if ("comment".equals(type) || "forward".equals(type)) {
			target = liveTalk(r);
			if (target == null) {
				return fail("该心情已被删除");
			}
			root = target.rootId != 0 ? s.talks.get(target.rootId) : target;
		}
		if (title == null && file == null && !"forward".equals(type)) {
			return fail("内容不能为空");
		}
		Talk t = s.newTalk(me.id);
		t.title = title == null ? "" : title;
		t.file = file;
		t.width = r.num("width", 0);
		t.height = r.num("height", 0);
		me.credit++;
		if ("forward".equals(type)) {
			t.originalId = root.originalId != 0 ? root.originalId : root.id;
			return done("转发成功");
		}
		if ("comment".equals(type)) {
			t.rootId = root.id;
			if (target != root) {
				t.replyToUserId = target.userId;
			}
			fillTalkNotice(s.notice(root.userId, "5", me, "评论了你的心情"), t, target);
			if (target.userId != root.userId) {
				fillTalkNotice(s.notice(target.userId, "5", me, "回复了你的评论"), t, target);
			}
			return done("评论成功");
		}
		return done("发布成功");
	}

	private static void fillTalkNotice(Notice n, Talk comment, Talk target) {
		if (n != null) {
			n.talkId = comment.id;
			n.content = comment.title;
			n.replyText = target.title;
			n.replyUserId = target.userId;
		}
	}

	/** talk_thread: the talk (first page only), then its comments, oldest first. */
	private Map<String, Object> talkThread(Req r) {
		Talk t = liveTalk(r);
		Talk root = t != null && t.rootId != 0 ? s.talks.get(t.rootId) : t;
		if (root == null || root.deleted) {
			return ok(obj("list", new ArrayList<Object>(), "message", "该心情已被删除", "since_id", "0",
					"havenextpage", false));
		}
		List<Talk> comments = new ArrayList<Talk>();
		for (Talk c : s.talks.values()) {
			if (c.rootId == root.id && !c.deleted) {
				comments.add(c);
			}
		}
		Page<Talk> page = page(comments, c -> c.id, r.str("since_id"), PAGE, true);
		List<Object> list = new ArrayList<Object>();
		if (firstPage(r)) {
			list.add(v.talk(root, r.me));
		}
		for (Talk c : page.items) {
			list.add(v.talk(c, r.me));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	/**
	 * Talk lists, newest first: talk_forwardlist (forwards of talk_id), talk_eventlist (mine and
	 * my followees'), talk_userlist (one user's).
	 */
	private Map<String, Object> talkList(Req r) {
		Talk of = "talk_forwardlist".equals(r.cmd) ? liveTalk(r) : null;
		if ("talk_forwardlist".equals(r.cmd) && of == null) {
			return fail("该心情已被删除");
		}
		String userId = r.text("user_id");
		Account user = userId == null ? r.me : s.users.get(toInt(userId, 0));
		List<Talk> all = new ArrayList<Talk>();
		for (Talk t : s.talks.values()) {
			if (t.deleted || t.rootId != 0) {
				continue;
			}
			Account author = s.users.get(t.userId);
			boolean in;
			if (of != null) {
				in = t.originalId == of.id;
			} else if ("talk_eventlist".equals(r.cmd)) {
				in = author == r.me || s.follows(r.me, author);
			} else {
				in = author == user;
			}
			if (in && !s.blockedEitherWay(r.me, author)) {
				all.add(0, t);
			}
		}
		Page<Talk> page = page(all, t -> t.id, r.str("since_id"), PAGE, false);
		List<Object> list = new ArrayList<Object>();
		for (Talk t : page.items) {
			list.add(v.talk(t, r.me));
		}
		return ok(obj("list", list, "since_id", page.since, "havenextpage", page.more));
	}

	/** talk_vote, talk_delete, talk_report on one talk_id. */
	private Map<String, Object> talkAction(Req r) {
		Talk t = liveTalk(r);
		if (t == null) {
			return "talk_delete".equals(r.cmd) ? done("已删除") : fail("该心情已被删除");
		}
		switch (r.cmd) {
		case "talk_vote":
			if (!t.likes.containsKey(r.me.id)) {
				t.likes.put(r.me.id, s.nextSeq());
				Notice n = s.notice(t.userId, "4", r.me, "赞了你的心情");
				if (n != null) {
					n.talkId = t.id;
				}
			}
			return done("已赞");
		case "talk_delete":
			boolean rootMine = t.rootId != 0 && s.talks.get(t.rootId).userId == r.me.id;
			if (t.userId != r.me.id && !rootMine) {
				return fail("只能删除自己的心情");
			}
			t.deleted = true;
			return done("已删除");
		default: // talk_report
			t.reporters.add(r.me.id);
			return done("举报成功，我们会尽快处理");
		}
	}

	// ----- group photo

	/** heying_uploadmeta: the composed group picture becomes the user's profile background. */
	private Map<String, Object> groupPhoto(Req r) {
		String file = s.ownUpload(r.me, r.str("filename"));
		if (file == null) {
			return fail("合影图片不存在，请重新上传", obj("message", "合影图片不存在，请重新上传"));
		}
		r.me.bgFile = file;
		Account with = s.users.get(r.num("user_id", 0));
		String message = with != null ? "你和" + with.nickname + "的合影已设为主页背景" : "合影已设为主页背景";
		return ok(obj("bg_heying", s.fileUrl(file), "web_bg_heying", s.pageUrl(file), "message", message));
	}
}
