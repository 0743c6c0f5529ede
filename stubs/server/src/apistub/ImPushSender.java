package apistub;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat side of the API server stand-in's events: hooked in with ApiServer.setEventHook, it
 * signs in to the XMPP server as the system user (id 1, resource "push") and delivers each event
 * to the user it concerns as a chat message in the form the app reads:
 * {@code <pp><op type="new_followee" sub_type="..">TEXT</op></pp>}. Sending happens on a thread of
 * its own, so the API server's lock is never held while talking to the chat server.
 */
public class ImPushSender implements Consumer<ApiServer.Event> {

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final String host;
	private final int port;
	private final String domain;
	private final String password;
	private XMPPConnection connection;

	/** hostPort as handed to the app ("host:port"); password is the system user's chat password. */
	public ImPushSender(String hostPort, String domain, String password) {
		String[] hp = hostPort.split(":");
		this.host = hp[0];
		this.port = Integer.parseInt(hp[1]);
		this.domain = domain;
		this.password = password;
	}

	@Override
	public void accept(final ApiServer.Event event) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					send(event);
				} catch (Exception e) {
					System.err.println("push failed: " + event + ": " + e);
				}
			}
		});
	}

	private void send(ApiServer.Event event) throws Exception {
		if (connection == null || !connection.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
			config.setReconnectionAllowed(false);
			config.setDebuggerEnabled(false);
			config.setRosterLoadedAtLogin(false);
			connection = new XMPPConnection(config);
			connection.connect();
			connection.login(String.valueOf(Store.SYSTEM_USER), password, "push");
		}
		Message m = new Message(event.toUserId + "@" + domain, Message.Type.chat);
		m.addExtension(new Op(event.type, event.subType, event.text));
		connection.sendPacket(m);
	}

	/** Signs out; pushes after this are dropped. */
	public void close() {
		worker.shutdownNow();
		if (connection != null) {
			connection.disconnect();
		}
	}

	/** The app's notice element; it carries no namespace of its own. */
	private static final class Op implements PacketExtension {
		private final String type;
		private final String subType;
		private final String text;

		Op(String type, String subType, String text) {
			this.type = type;
			this.subType = subType;
			this.text = text;
		}

		@Override
		public String getElementName() {
			return "pp";
		}

		@Override
		public String getNamespace() {
			return "jabber:client";
		}

		@Override
		public String toXML() {
			return "<pp><op type=\"" + StringUtils.escapeForXML(type) + "\""
					+ (subType != null ? " sub_type=\"" + StringUtils.escapeForXML(subType) + "\"" : "") + ">"
					+ (text != null ? StringUtils.escapeForXML(text) : "") + "</op></pp>";
		}
	}
}
