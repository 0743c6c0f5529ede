/*
 * Drives the chat screen against a running chat server, with a Peer holding the other account's
 * connection to send and receive messages. Covered are text both ways, a photo from the album to a
 * friend, clearing history, blocking and unblocking from the menu, being signed out when the same
 * account connects again, refusing blank text and photos to non-friends, and resending after a
 * dropped connection. Progress is read from the chat rows and their states. chatServerAnswers
 * keeps the test in step with IQs the app sends: it waits for the send, then for the answer to a
 * ping queued behind it.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.im.library.IMBlockIQ;
import com.zalrano.paopaoshow.im.library.IMUnblockIQ;

public class ChatTest extends ChatTestBase {

	@Test
	public void chatWithUserSendsAndReceivesText() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		try (Peer peer = new Peer(her)) {
			openMainOnline(me);
			ImActivity chat = openChat(her);
			send(chat, "你好");
			Message got = peer.next();
			assertEquals("你好", got.getBody());
			// a first message to someone new is a hello
			assertTrue(got.toXML(), got.toXML().contains("<op type=\"hello\""));
			// the server's receipt ends the "sending" state
			waitFor("receipt", () -> rows(chat).size() == 1 && rows(chat).get(0).getState() == XmppModel.SEND_OK);

			// The peer sends to my numeric id; the reply is expected as a second row under the one
			// already sent.
			peer.say(id(me), "你好呀", null);
			waitFor("reply shown", () -> rows(chat).size() == 2);
			assertEquals("你好呀", rows(chat).get(1).getMessage());
		}
	}

	@Test
	public void friendGetsPhotoFromAlbum() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		befriend(me, her);
		try (Peer peer = new Peer(her)) {
			openMainOnline(me);
			ImActivity chat = openChat(her);
			// a phone with room on its SD card; without the keyboard the send button picks a photo
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
			keyboard(chat, false);
			chat.findViewById(R.id.emotion_input_entrance_send_btn).performClick();
			// Item 1 of the picker dialog leads to a start for result; its Intent is then answered
			// below with RESULT_OK.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
			// The album's answer is simulated with a 64 by 48 picture file given as the data URI.
			shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture(64, 48))));

			IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(EditPhotoAcitivity.class.getName(), edit.intent.getComponent().getClassName());
			EditPhotoAcitivity editor = Robolectric.buildActivity(EditPhotoAcitivity.class, edit.intent).setup().get();
			editor.findViewById(R.id.ok_shake).performClick();
			// The editor signals a finished upload with result code 3001; that result and its
			// Intent are then handed back to the chat screen.
			waitFor("im_uploadphoto", () -> shadowOf(editor).getResultCode() == 3001);
			shadowOf(chat).receiveResult(edit.intent, 3001, shadowOf(editor).getResultIntent());

			String xml = peer.next().toXML();
			String url = shadowOf(editor).getResultIntent().getStringExtra("url");
			// The uploaded URL must point at the local test server and appear in the img message
			// the peer received.
			assertTrue(xml, xml.contains("type=\"img\"") && xml.contains(url) && url.startsWith("http://127.0.0.1"));
			waitFor("image sent", () -> rows(chat).size() == 1 && rows(chat).get(0).getState() == XmppModel.SEND_OK);
			assertEquals(XmppModel.IMG, rows(chat).get(0).getMessage_type());
		}
	}

	@Test
	public void chatMenuClearsHistoryBlocksAndUnblocks() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		try (Peer peer = new Peer(her)) {
			openMainOnline(me);
			ImActivity chat = openChat(her);
			send(chat, "在吗");
			assertEquals("在吗", peer.next().getBody());
			waitFor("sent", () -> rows(chat).size() == 1 && rows(chat).get(0).getState() == XmppModel.SEND_OK);

			chat.findViewById(R.id.right_button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 清空聊天记录
			confirm();
			// Clearing the history empties the open screen at once; reopening the chat below
			// checks that nothing is read back from storage.
			assertEquals(0, rows(chat).size());
			ImActivity again = openChat(her);
			waitFor("history read", () -> true);
			assertEquals(0, rows(again).size());

			// Wrapping the menu clicks makes sure the server has handled the block before the
			// blocked list is read.
			chatServerAnswers(IMBlockIQ.class, () -> {
				again.findViewById(R.id.right_button).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拉黑
				confirm();
			});
			// The blocked list is a JSON array; its first entry's id must be hers.
			assertEquals(id(her), chatBlocked(me).get(0).getAsJsonObject().get("id").getAsInt());
			// her message bounces and never reaches me
			peer.say(id(me), "还在吗", null);
			// The peer gets an error-typed message back instead of a delivery.
			assertEquals(Message.Type.error, peer.next().getType());

			chatServerAnswers(IMUnblockIQ.class, () -> {
				again.findViewById(R.id.right_button).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 取消拉黑
			});
			assertEquals(0, chatBlocked(me).size());
			peer.say(id(me), "我回来了", null);
			waitFor("her message shown", () -> rows(again).size() == 1);
			assertEquals("我回来了", rows(again).get(0).getMessage());
		}
	}

	/**
	 * Runs the action, waits until the app has sent an IQ of the given class, then until the chat
	 * server has handled it: the server answers in order, so a ping sent after it is answered after
	 * it. (Smack gives a packet its id lazily and unsynchronised, so a listener reading it beside the
	 * writer may see another id than the one sent.)
	 */
	private static void chatServerAnswers(Class<? extends IQ> sent, Runnable action) {
		XMPPConnection c = XmppModel.getInstance().getConnection();
		// The listener only records that an IQ of the given class went out and reads nothing from
		// the packet, so the unsynchronised id noted above does not matter.
		AtomicBoolean asked = new AtomicBoolean();
		PacketListener out = p -> asked.set(true);
		c.addPacketSendingListener(out, new PacketTypeFilter(sent));
		action.run();
		waitFor("the app's " + sent.getSimpleName(), asked::get);
		// Removed once it has fired, so it does not stay on the connection after this call.
		c.removePacketSendingListener(out);
		// A ping IQ; the server answers it under the same packet id.
		IQ ping = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		};
		// A fixed id such as "after-IMBlockIQ" is set before sending, so the collector's filter
		// matches the answer without depending on a generated id.
		ping.setPacketID("after-" + sent.getSimpleName());
		PacketCollector answer = c.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		c.sendPacket(ping);
		// Waits up to 30000 ms; a null result means no answer and fails the test.
		assertNotNull("the chat server's answer", answer.nextResult(30000));
		// Cancelling removes the collector from the connection.
		answer.cancel();
	}

	@Test
	public void sameAccountSigningInElsewhereSignsOut() throws Exception {
		JsonObject me = register("小明", "M");
		openMainOnline(me);
		// Opening a second connection with my own account is what triggers the sign-out.
		try (Peer otherDevice = new Peer(me)) {
			List<String> started = new ArrayList<String>();
			waitFor("back to Login", () -> {
				// Every activity start recorded on the application is drained into the list,
				// because other screens may start first; the loop runs again on each poll until
				// Login appears.
				for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					started.add(i.getComponent().getClassName());
				}
				return started.contains(Login.class.getName());
			});
			// After the forced sign-out no user and no login flag remain.
			assertNull(MApplication.getInstance().getMyUser());
			assertNull(com.zalrano.paopaoshow.utils.ApplicationSettings.getLoginFlag(MApplication.getInstance()));
		}
	}

	@Test
	public void blankTextAndPhotosToNonFriendsAreRefused() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		try (Peer peer = new Peer(her)) {
			openMainOnline(me);
			ImActivity chat = openChat(her);
			// Text made only of spaces and a newline is refused with a toast.
			send(chat, " \n ");
			assertEquals("内容不能全为空格、回车和换行", ShadowToast.getTextOfLatestToast());
			keyboard(chat, false);
			chat.findViewById(R.id.emotion_input_entrance_send_btn).performClick();
			// With the keyboard hidden the send button tries to send a photo, which to someone who
			// is not a mutual follower is refused.
			waitFor("refusal", () -> ShadowToast.showedToast("互相关注后才能发送图片"));
			assertEquals(0, rows(chat).size());
			// Nothing reaches the peer within 300 ms.
			assertNull(peer.poll(300));
		}
	}

	@Test
	public void messageWrittenWhileDisconnectedIsSentAfterReconnecting() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		try (Peer peer = new Peer(her)) {
			openMainOnline(me);
			ImActivity chat = openChat(her);
			// The connection is closed under the app before sending, so the message starts in the
			// sending state.
			XmppModel.getInstance().getConnection().disconnect();
			send(chat, "还在吗");
			// the client reconnects by itself and resends what is still "sending"
			Message got = peer.next();
			assertEquals("还在吗", got.getBody());
			// The resent stanza keeps the packet id stored with the row.
			assertEquals(rows(chat).get(0).getMessage_id(), got.getPacketID());
			waitFor("receipt", () -> rows(chat).get(0).getState() == XmppModel.SEND_OK);
		}
	}
}
