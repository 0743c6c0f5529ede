package apistub;

import apistub.Model.Account;
import apistub.Model.Comment;
import apistub.Model.Notice;
import apistub.Model.Photo;
import apistub.Model.Post;
import apistub.Model.Talk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * All state of the stand-in server: records in memory, uploaded images as files under
 * dataDir/files. Not thread-safe by itself; ApiServer runs every request under this object's
 * lock.
 */
final class Store {

	static final String DEFAULT_AVATAR = "default_avatar.png";
	/** The official "泡泡熊" account; the app treats user 1 specially (feedback, notices). */
	static final int SYSTEM_USER = 1;

	final File filesDir;
	final Random random = new Random();
	private final SecureRandom secureRandom = new SecureRandom();

	final Map<Integer, Account> users = new LinkedHashMap<Integer, Account>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final Map<Integer, Talk> talks = new LinkedHashMap<Integer, Talk>();
	final List<Notice> notices = new ArrayList<Notice>();
	/** Uploaded file name to the id of the user who uploaded it. */
	final Map<String, Integer> uploads = new HashMap<String, Integer>();
	/** Feedback sent to the bear (photo_comment on photo "1") and crash logs (sys_log). */
	final List<String> feedback = new ArrayList<String>();
	final List<String> logs = new ArrayList<String>();

	private int nextUser = 10001;
	private int nextPhoto = 1001;
	private int nextComment = 1;
	private int nextPost = 1;
	private int nextTalk = 1;
	private int nextNotice = 1;
	private int seq = 1;

	/** "http://host:port" as the current request reached us; image URLs are built from it. */
	String base;
	String imServer = System.getProperty("apistub.im.server", "127.0.0.1:5222");
	String imDomain = System.getProperty("apistub.im.domain", "paopao");
	/** Where a newer app version can be had; sent as the login's data.upgrade when set. */
	String upgradeUrl = System.getProperty("apistub.upgrade.url");
	BiConsumer<String, String> imAccountHook;
	Consumer<ApiServer.Event> eventHook;

	Store(File dataDir) {
		filesDir = new File(dataDir, "files");
		filesDir.mkdirs();
		writeDefaultAvatar();
		Account bear = addAccount(SYSTEM_USER);
		bear.system = true;
		bear.nickname = "泡泡熊";
	}

	// ----- accounts and sessions

	Account newAccount() {
		return addAccount(nextUser++);
	}

	private Account addAccount(int id) {
		Account a = new Account(id, randomHex(8));
		a.nickname = "泡泡" + id;
		users.put(id, a);
		if (imAccountHook != null) {
			imAccountHook.accept(String.valueOf(id), a.imPassword);
		}
		return a;
	}

	String newSession(Account a) {
		String sid = randomHex(16);
		sessions.put(sid, a.id);
		return sid;
	}

	Account bySession(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : users.get(id);
	}

	Account byEmail(String email) {
		for (Account a : users.values()) {
			if (a.email != null && a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	Account byThirdId(String type, String thirdId) {
		for (Account a : users.values()) {
			if (thirdId.equals(a.thirdIds.get(type))) {
				return a;
			}
		}
		return null;
	}

	/** Ordinary users, i.e. all but the official account. */
	List<Account> people() {
		List<Account> list = new ArrayList<Account>();
		for (Account a : users.values()) {
			if (!a.system) {
				list.add(a);
			}
		}
		return list;
	}

	// ----- relations

	int nextSeq() {
		return seq++;
	}

	boolean follows(Account a, Account b) {
		return a.followees.containsKey(b.id);
	}

	/** True if either of the two blocks the other. */
	boolean blockedEitherWay(Account a, Account b) {
		return a.blocked.containsKey(b.id) || b.blocked.containsKey(a.id);
	}

	List<Account> fansOf(Account a) {
		List<Account> list = new ArrayList<Account>();
		for (Account f : users.values()) {
			if (f.followees.containsKey(a.id)) {
				list.add(f);
			}
		}
		return list;
	}

	List<Integer> friendIds(Account a) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Integer id : a.followees.keySet()) {
			Account b = users.get(id);
			if (b != null && follows(b, a)) {
				ids.add(id);
			}
		}
		return ids;
	}

	// ----- records

	Photo newPhoto(int ownerId, String file) {
		Photo p = new Photo(nextPhoto++, ownerId, file);
		p.created = System.currentTimeMillis();
		photos.put(p.id, p);
		return p;
	}

	Comment newComment(int photoId, int userId) {
		Comment c = new Comment(nextComment++, photoId, userId);
		c.created = System.currentTimeMillis();
		comments.put(c.id, c);
		return c;
	}

	Post newPost(int userId) {
		Post p = new Post(nextPost++, userId);
		p.created = System.currentTimeMillis();
		p.lastReplyTime = p.created;
		posts.put(p.id, p);
		return p;
	}

	Talk newTalk(int userId) {
		Talk t = new Talk(nextTalk++, userId);
		t.created = System.currentTimeMillis();
		talks.put(t.id, t);
		return t;
	}

	/**
	 * Files a message-list row for toUser and raises the "new_comment" event for the chat side.
	 * Nothing is filed for one's own actions.
	 */
	Notice notice(int toUserId, String type, Account from, String text) {
		if (toUserId == from.id || !users.containsKey(toUserId)) {
			return null;
		}
		Notice n = new Notice(nextNotice++, toUserId, type, from.id);
		n.created = System.currentTimeMillis();
		notices.add(n);
		event("new_comment", toUserId, from.id, null, from.nickname + text);
		return n;
	}

	/**
	 * The one place where server-side events leave the HTTP world: a new follower, a new
	 * friendship, a new comment... The chat side (XMPP pushes) hooks in through
	 * ApiServer.setEventHook.
	 */
	void event(String type, int toUserId, int fromUserId, String subType, String text) {
		if (eventHook != null) {
			eventHook.accept(new ApiServer.Event(type, toUserId, fromUserId, subType, text));
		}
	}

	// ----- files and URLs

	/** Stores image bytes under a fresh name and returns that name, or null if they are no image. */
	String saveImage(byte[] bytes, int uploaderId) throws IOException {
		String ext = imageType(bytes);
		if (ext == null) {
			return null;
		}
		String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
		Files.write(new File(filesDir, name).toPath(), bytes);
		uploads.put(name, uploaderId);
		return name;
	}

	static String imageType(byte[] b) {
		if (b == null || b.length < 12) {
			return null;
		}
		if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "png";
		}
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "gif";
		}
		if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
			return "webp";
		}
		return null;
	}

	/** The upload named filename if user uploaded it, else null. */
	String ownUpload(Account user, String filename) {
		Integer by = filename == null ? null : uploads.get(filename);
		return by != null && by == user.id ? filename : null;
	}

	String fileUrl(String file) {
		return base + "/files/" + file;
	}

	/** A small web page showing one stored image (share links). */
	String pageUrl(String file) {
		return base + "/web/img/" + file;
	}

	String avatarUrl(Account a) {
		return fileUrl(a.avatar != null ? a.avatar : DEFAULT_AVATAR);
	}

	private void writeDefaultAvatar() {
		File f = new File(filesDir, DEFAULT_AVATAR);
		if (f.exists()) {
			return;
		}
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xdde3ea));
		g.fillRect(0, 0, 160, 160);
		g.setColor(new Color(0x9aa7b5));
		g.fillOval(50, 28, 60, 60); // head
		g.fillOval(22, 98, 116, 110); // shoulders
		g.dispose();
		try {
			ImageIO.write(img, "png", f);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + f, e);
		}
	}

	// ----- small helpers

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		secureRandom.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** Times go out in a form that the app's new Date(String) reads (yyyy-MM-dd would throw there). */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
