/*
 * Tests two ways a chat message reaches a user who is not looking at the conversation. In the
 * first test a message arrives while the launcher is the foreground task. It must raise a
 * notification and a red dot, and tapping the notification must open the messages tab with the
 * conversation listed. In the second test a message is sent before the user logs in. It must
 * appear after login, in the list and in the chat history, stamped with its sending time.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.fragment.LastImRecordListFragment;
import com.zalrano.paopaoshow.ppsapi.Api;

public class ChatNotificationTest extends ChatTestBase {

	@Test
	public void messageWhileAwayIsNotifiedAndTapOpensMessagesTab() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		try (Peer peer = new Peer(her)) {
			NewMainPage main = openMainOnline(me);
			// the user goes to the home screen
			Context app = RuntimeEnvironment.getApplication();
			// The ActivityManager shadow is given one running task whose base activity is the
			// launcher, so any foreground check made by the app sees the home screen rather than
			// this app.
			ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
			home.baseActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
			shadowOf(am).setTasks(Collections.singletonList(home));
			Notification n;
			try {
				peer.say(id(me), "晚上好", null);
				NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification is posted after the peer's message has been received, so the
				// test polls for it under Api.NOTIFI_ID before reading it.
				waitFor("notification", () -> shadowOf(nm).getNotification(Api.NOTIFI_ID) != null);
				n = shadowOf(nm).getNotification(Api.NOTIFI_ID);
				// The expected text is the sender's name, a full-width colon and the body: 小红
				// saying 晚上好 gives 小红：晚上好.
				assertEquals("小红：晚上好", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
				assertEquals(View.VISIBLE, main.findViewById(R.id.xiaoxi_red_point).getVisibility());
			} finally {
				// The fake task list is emptied in finally, so later steps see no launcher task
				// even if an assertion above fails.
				shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo> emptyList());
			}
			// The saved Intent of the notification's PendingIntent is what a tap would deliver, so
			// building NewMainPage from it reproduces the tap.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			NewMainPage opened = Robolectric.buildActivity(NewMainPage.class, tap).setup().get();
			// Moves the main looper 600 ms ahead so work the page posts with a delay runs before
			// the fragment is looked up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			LastImRecordListFragment chats = fragment(opened, LastImRecordListFragment.class);
			assertTrue("messages tab shown", chats != null && chats.isVisible());
			ListView list = (ListView) chats.getView().findViewById(R.id.listview);
			// The adapter count includes header views, so exactly one conversation means the
			// header count plus one.
			waitFor("conversation listed", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
			LastIMRecordItem row = (LastIMRecordItem) list.getAdapter().getItem(list.getHeaderViewsCount());
			assertEquals(id(her), row.getUser_id());
			assertEquals(View.GONE, opened.findViewById(R.id.xiaoxi_red_point).getVisibility());
		}
	}

	@Test
	public void messageSentWhileOfflineArrivesAtLoginWithItsTime() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		// Taken before the peer sends, so it is a lower bound for the message's stamp.
		long before = System.currentTimeMillis();
		try (Peer peer = new Peer(her)) {
			// The peer closes when the try block ends, and only then is the user brought online,
			// so the user is not connected when the message is sent.
			peer.say(id(me), "你在吗", null);
		}
		NewMainPage main = openMainOnline(me);
		waitFor("red dot", () -> main.findViewById(R.id.xiaoxi_red_point).getVisibility() == View.VISIBLE);
		ListView chats = openMessages(main);
		waitFor("conversation listed", () -> chats.getAdapter().getCount() == chats.getHeaderViewsCount() + 1);
		// Clicking the first row after the headers starts ImActivity; that Intent is captured and
		// used to build the chat screen.
		shadowOf(chats).performItemClick(chats.getHeaderViewsCount());
		Intent open = shadowOf(main).getNextStartedActivity();
		ImActivity chat = Robolectric.buildActivity(ImActivity.class, open).setup().get();
		waitFor("history", () -> rows(chat).size() == 1);
		IMRecordItem got = rows(chat).get(0);
		assertEquals("你在吗", got.getMessage());
		// the time is the server's delay stamp (whole seconds) of when it was sent
		assertEquals(0, got.getCreate_time() % 1000);
		// The lower bound allows 1000 ms because the stamp is cut to whole seconds: with before =
		// 12,345,678 the stamp may be 12,345,000, which is still at least 12,344,678.
		assertTrue(got.getCreate_time() >= before - 1000 && got.getCreate_time() <= System.currentTimeMillis());
	}
}
