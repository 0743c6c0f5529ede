package com.zalrano.paopaoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.LastImRecordListFragment;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.library.IMrequestState;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.view.SoftKeyBoardListenerRelativeLayout;

import apistub.ImPushSender;

/**
 * Adds the chat server to the API stand-in: one prosody per test class on a free loopback port,
 * run in the foreground from a temp dir with the app's server module (stubs/prosody), every API
 * user registered with prosodyctl, and the API server's events sent on as pushes. {@link Peer} is
 * another user's chat client speaking the app's wire format.
 */
public abstract class ChatTestBase extends AppTestBase {
	protected static final String DOMAIN = "paopao";
	protected static final Map<String, String> imPasswords = new ConcurrentHashMap<String, String>();
	private static File dir;
	private static Process prosody;
	private static ImPushSender pushes;
	private static int port;

	@BeforeClass
	public static void startChatServer() throws Exception {
		dir = Files.createTempDirectory("prosody").toFile();
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		String d = dir.getAbsolutePath();
		File config = new File(dir, "prosody.cfg.lua");
		Files.write(config.toPath(), ("data_path = \"" + d + "/data\"; certificates = \"" + d + "/certs\"\n"
				+ "plugin_paths = { \"" + new File("stubs/prosody").getAbsolutePath() + "\" }\n"
				+ "log = { info = \"" + d + "/prosody.log\" }\n"
				+ "interfaces = { \"127.0.0.1\" }; c2s_ports = { " + port + " }; s2s_ports = {}; http_ports = {}; https_ports = {}\n"
				+ "c2s_require_encryption = false; allow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"; storage = \"internal\"\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\"; \"blocklist\"; \"offline\"; \"paopao_shim\" }\n"
				+ "modules_disabled = { \"tls\"; \"s2s\"; \"posix\" }\n"
				+ "VirtualHost \"" + DOMAIN + "\"\n").getBytes(StandardCharsets.UTF_8));
		new File(dir, "data").mkdir();
		new File(dir, "certs").mkdir();
		if ("root".equals(System.getProperty("user.name"))) {
			// prosodyctl works as the prosody user
			run("chown", "-R", "prosody:prosody", d);
		}
		server.setImServer("127.0.0.1:" + port, DOMAIN);
		server.setImAccountHook((id, password) -> {
			imPasswords.put(id, password);
			run("prosodyctl", "--config", config.getAbsolutePath(), "register", id, DOMAIN, password);
		});
		prosody = new ProcessBuilder("prosody", "--config", config.getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "stdout.log")).start();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !prosody.isAlive()) {
					fail("prosody did not start: " + new String(Files.readAllBytes(new File(dir, "stdout.log").toPath())));
				}
				Thread.sleep(50);
			}
		}
		pushes = new ImPushSender("127.0.0.1:" + port, DOMAIN, imPasswords.get("1"));
		server.setEventHook(pushes);
	}

	@AfterClass
	public static void stopChatServer() throws Exception {
		pushes.close();
		prosody.destroy();
		prosody.waitFor(5, TimeUnit.SECONDS);
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	private static void run(String... command) {
		try {
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IllegalStateException(String.join(" ", command) + ": " + out);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the app and signs in (AppTestBase.openMain), starts the background service the main
	 * page asks for, then waits until the app's chat client is online (offline messages delivered).
	 */
	protected static NewMainPage openMainOnline(JsonObject account) {
		NewMainPage main = openMain(account);
		Intent service = shadowOf(main).getNextStartedService();
		assertNotNull("NewMainPage starts the background service", service);
		Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
		String jid = id(account) + "@" + DOMAIN + "/cli";
		waitFor("chat online", () -> {
			XMPPConnection c = XmppModel.getInstance().getConnection();
			return c != null && c.isAuthenticated() && jid.equals(c.getUser())
					&& XmppModel.getInstance().getState_type() == IMrequestState.STATE_CONNECTION;
		});
		return main;
	}

	/** Both users follow each other, which makes them friends. */
	protected static void befriend(JsonObject a, JsonObject b) throws Exception {
		ask(a, "user_follow", "followee_id", "" + id(b));
		ask(b, "user_follow", "followee_id", "" + id(a));
	}

	/** Opens the chat with the given user from their page (UserPage's chat button). */
	protected static ImActivity openChat(JsonObject other) {
		User user = JsonUtls.JsonToObject(other.getAsJsonObject("user").toString(), User.class);
		UserPage page = Robolectric.buildActivity(UserPage.class,
				new Intent().putExtra(Constants.USER_KEY, user)).setup().get();
		page.findViewById(R.id.im_main_text).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
		return Robolectric.buildActivity(ImActivity.class, chat).setup().get();
	}

	/** The keyboard shows or hides, as the chat's layout reports it. */
	protected static void keyboard(ImActivity chat, boolean shown) {
		((SoftKeyBoardListenerRelativeLayout) chat.findViewById(R.id.keyboard_linstener_view))
				.getOnSoftKeyBoardChangeListener().onchange(shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Types text with the keyboard up and presses send. */
	protected static void send(ImActivity chat, String text) {
		((EditText) chat.findViewById(R.id.emotion_input_entrance_edittext)).setText(text);
		keyboard(chat, true);
		chat.findViewById(R.id.emotion_input_entrance_send_btn).performClick();
	}

	/** The chat's messages as its list shows them. */
	protected static List<IMRecordItem> rows(ImActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.message_chatlog_list);
		List<IMRecordItem> rows = new ArrayList<IMRecordItem>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add((IMRecordItem) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** Taps the messages button of the main page's bottom bar; returns the conversation list. */
	protected static ListView openMessages(NewMainPage main) {
		main.findViewById(R.id.xiaoxi_main_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) fragment(main, LastImRecordListFragment.class).getView().findViewById(R.id.listview);
	}

	/** Another user's chat client (resource "cli", as the app uses). */
	protected static class Peer implements AutoCloseable {
		final int id;
		final XMPPConnection connection;
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

		public Peer(JsonObject account) throws Exception {
			id = id(account);
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port, DOMAIN);
			config.setDebuggerEnabled(false);
			config.setRosterLoadedAtLogin(false);
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config);
			connection.connect();
			connection.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
			connection.login(String.valueOf(id), imPasswords.get(String.valueOf(id)), "cli");
		}

		/** The next message other than the server's notices (receipts...), or null after ms. */
		public Message poll(long ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			while (System.currentTimeMillis() < end) {
				Message m = inbox.poll(50, TimeUnit.MILLISECONDS);
				if (m != null && !m.getFrom().startsWith("1@")) {
					return m;
				}
			}
			return null;
		}

		/** The next message other than the server's notices, waiting up to 10 s. */
		public Message next() throws InterruptedException {
			Message m = poll(10000);
			assertNotNull("no message for " + id, m);
			return m;
		}

		/** A chat message to the user, as the app sends it; xml is an optional pp element. */
		public Message say(int to, String body, final String xml) {
			Message m = new Message(to + "@" + DOMAIN, Message.Type.chat);
			m.setBody(body);
			if (xml != null) {
				m.addExtension(new PacketExtension() {
					public String getElementName() {
						return "pp";
					}

					public String getNamespace() {
						return "jabber:client";
					}

					public String toXML() {
						return xml;
					}
				});
			}
			connection.sendPacket(m);
			return m;
		}

		@Override
		public void close() {
			connection.disconnect();
		}
	}
}
