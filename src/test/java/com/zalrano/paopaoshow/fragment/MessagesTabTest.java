/*
 * Exercises the messages tab against a server stub and chat peers. A comment or like on my mood
 * must show up in the comments or likes list and open the mood. Hellos from strangers must gather
 * under a single hello header row, kept apart from conversations. Static helpers post and comment
 * on moods over the API and tap a list row's menu entry. Peer objects speak for the other users
 * and are closed by try-with-resources; several checks read unread counts and flags from
 * ApplicationSettings.
 */
package com.zalrano.paopaoshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.DynamicDetails;
import com.zalrano.paopaoshow.activity.HelloList;
import com.zalrano.paopaoshow.activity.ImActivity;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class MessagesTabTest extends ChatTestBase {

	/**
	 * Passed to Peer.say as the message's extension in every hello sent below.
	 */
	static final String HELLO = "<pp cache=\"on\"><op type=\"hello\"></op></pp>";

	/** Posts a mood as the given user; returns its id. */
	public static int postMood(JsonObject account, String title) throws Exception {
		// talk_uploadmeta's reply is not used, so the id is read back as the first entry of my
		// mood list.
		String sid = account.get("sid").getAsString();
		JsonObject d = new JsonObject();
		d.addProperty("type", "original");
		d.addProperty("title", title);
		call(sid, "talk_uploadmeta", d);
		return call(sid, "talk_userlist", null).getAsJsonObject("data").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsInt();
	}

	/** The given user comments on a mood (talk_uploadmeta type comment), as IssueMood does. */
	public static void commentMood(JsonObject account, int talkId, String text) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("type", "comment");
		// The mood id is sent as a string property, like the other ids in these calls.
		d.addProperty("talk_id", String.valueOf(talkId));
		d.addProperty("title", text);
		call(account.get("sid").getAsString(), "talk_uploadmeta", d);
	}

	/** Taps a row's menu entry; returns the screen it opens. */
	static Intent openFromMenu(Activity screen, ListView list, int row, int entry) {
		// row counts data rows only; the header count is added so row 0 is the first data row even
		// when a hello header is shown.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// getNextStartedActivity consumes the intent, so each started screen is returned once.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * She comments on my mood: the push lights the messages button, the messages tab opens on the
	 * comments, and the comment's menu opens the mood.
	 */
	@Test
	public void commentPushShowsInCommentsAndOpensTheMood() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int mood = postMood(me, "今天很开心");
		// The page is opened before she comments so that the comment reaches a running page, where
		// it must light the red dot.
		NewMainPage main = openMainOnline(me);
		commentMood(her, mood, "为什么呀");
		waitFor("red dot", () -> main.findViewById(R.id.xiaoxi_red_point).getVisibility() == View.VISIBLE);

		// With a comment pending, the tab is expected to open on the comments list without its
		// area being tapped; the next assertion checks this.
		main.findViewById(R.id.xiaoxi_main_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CommentListFragment comments = fragment(main, CommentListFragment.class);
		assertTrue("opens on the comments", comments != null && comments.isVisible());
		ListView list = (ListView) comments.getView().findViewById(R.id.message_list);
		waitRows(list, 1);
		Intent open = openFromMenu(main, list, 0, 1); // 查看说说
		assertEquals(DynamicDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(mood, open.getIntExtra("talk_id", 0));
		// The new-comment flag is expected to be cleared once the comments have been shown.
		assertEquals(false, ApplicationSettings.hasNewComent());
	}

	@Test
	public void likeListOpensTheMood() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int mood = postMood(me, "下雨了");
		JsonObject d = new JsonObject();
		d.addProperty("talk_id", String.valueOf(mood));
		// Her like is sent straight to the API; only the talk id is needed.
		call(her.get("sid").getAsString(), "talk_vote", d);
		NewMainPage main = openMainOnline(me);
		main.findViewById(R.id.xiaoxi_main_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike the comments case, the likes list must be chosen by tapping its area.
		fragment(main, XiaoxiFragment.class).getView().findViewById(R.id.xihuan_area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) fragment(main, PhotoLikeListFragment.class).getView().findViewById(R.id.listview);
		waitRows(list, 1);
		// Like rows offer the mood at entry 0, while comment rows offer it at entry 1.
		Intent open = openFromMenu(main, list, 0, 0); // 查看
		assertEquals(DynamicDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(mood, open.getIntExtra("talk_id", 0));
	}

	/** Two strangers say hello: replying to one makes it a chat, the other is refused. */
	@Test
	public void hellosAreAcceptedByReplyingOrRefused() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		JsonObject him = register("小刚", "M");
		// Both peers are closed when the block ends, even if an assertion fails.
		try (Peer she = new Peer(her); Peer he = new Peer(him)) {
			NewMainPage main = openMainOnline(me);
			she.say(id(me), "你好", HELLO);
			// Each hello is awaited before the next, so the unread count steps 1 then 2 and the
			// order of arrival is fixed.
			waitFor("first hello", () -> ApplicationSettings.getUnreadHelloNum() == 1);
			he.say(id(me), "在吗", HELLO);
			waitFor("second hello", () -> ApplicationSettings.getUnreadHelloNum() == 2);

			ListView chats = openMessages(main);
			// The hello row is a header, so it is built from adapter position 0; its nickname text
			// carries the hello count in full-width brackets.
			waitFor("hello row", () -> chats.getHeaderViewsCount() > 0
					&& "打招呼（2）".equals(((TextView) chats.getAdapter().getView(0, null, chats)
							.findViewById(R.id.nick_name)).getText().toString()));
			// Every position, header included, must yield a null item, so no hello became a
			// conversation row.
			for (int k = 0; k < chats.getAdapter().getCount(); k++) {
				assertTrue("hellos are not conversations", chats.getAdapter().getItem(k) == null);
			}
			shadowOf(chats).performItemClick(0);
			HelloList hellos = start(main, HelloList.class);
			ListView list = (ListView) hellos.findViewById(R.id.listview);
			waitRows(list, 2);

			// refuse him
			int hisRow = ((LastIMRecordItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getUser_id() == id(him) ? 0 : 1;
			// The long-click listener is called directly with a null view, and the position
			// includes the header views.
			list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + hisRow, 0);
			// In the long-click dialog, the neutral button is the one that refuses a hello.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitRows(list, 1);

			// accept her by replying
			shadowOf(list).performItemClick(list.getHeaderViewsCount());
			ImActivity chat = start(hellos, ImActivity.class);
			waitFor("her hello shown", () -> rows(chat).size() == 1);
			send(chat, "你好呀");
			// Replying is what accepts her: her peer must receive a message whose XML carries an
			// ok_hello op.
			assertTrue(she.next().toXML().contains("<op type=\"ok_hello\""));
			// A fresh main page reloads the messages list, so her chat must now appear as a
			// conversation.
			NewMainPage again = openMainAgain();
			ListView chats2 = openMessages(again);
			waitRows(chats2, 1);
			assertEquals(id(her), ((LastIMRecordItem) chats2.getAdapter().getItem(chats2.getHeaderViewsCount())).getUser_id());
			// No header remains: his hello was refused and hers became a chat.
			assertEquals(0, chats2.getHeaderViewsCount());
		}
	}

	/** The hello row shows the newest hello, also when its stranger said hello before. */
	@Test
	public void helloRowShowsTheNewestHello() throws Exception {
		JsonObject me = register("小白", "M");
		JsonObject her = register("小紫", "F");
		JsonObject him = register("小青", "M");
		try (Peer she = new Peer(her); Peer he = new Peer(him)) {
			NewMainPage main = openMainOnline(me);
			she.say(id(me), "你好", HELLO);
			waitFor("first hello", () -> ApplicationSettings.getUnreadHelloNum() == 1);
			he.say(id(me), "在吗", HELLO);
			waitFor("second hello", () -> ApplicationSettings.getUnreadHelloNum() == 2);
			// Her second hello comes after his, so it is the newest even though she already has a
			// hello; the unread count still rises to 3.
			she.say(id(me), "还在吗", HELLO);
			waitFor("third hello", () -> ApplicationSettings.getUnreadHelloNum() == 3);
			ListView chats = openMessages(main);
			waitFor("hello row", () -> chats.getHeaderViewsCount() > 0);
			// The header row's last_text must show her later words, not his hello or her first
			// one.
			assertEquals("还在吗", ((TextView) chats.getAdapter().getView(0, null, chats)
					.findViewById(R.id.last_text)).getText().toString());
		}
	}

	/** A friend's hello is a chat: it goes to the conversations, not to the hellos. */
	@Test
	public void helloFromFriendIsAChat() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		// Being friends beforehand is what makes her hello a chat.
		befriend(me, her);
		try (Peer she = new Peer(her)) {
			NewMainPage main = openMainOnline(me);
			she.say(id(me), "好久不见", HELLO);
			ListView chats = openMessages(main);
			waitRows(chats, 1);
			assertEquals(id(her), ((LastIMRecordItem) chats.getAdapter().getItem(chats.getHeaderViewsCount())).getUser_id());
			assertEquals(0, chats.getHeaderViewsCount());
			// The unread hello count stays 0, so the friend's hello was not counted as a hello.
			assertEquals(0, ApplicationSettings.getUnreadHelloNum());
		}
	}

	/** The main page as it comes up again (the chat client stays online). */
	static NewMainPage openMainAgain() {
		// Built through the full create, start and resume sequence with no extras, unlike
		// openMainOnline, which is given an account.
		return Robolectric.buildActivity(NewMainPage.class).setup().get();
	}
}
