/*
 * Tests how the app handles follow pushes from the server. In the first test a new follower must
 * set the have-new-maybe-know flag and appear, marked new, on the maybe-know list reached from the
 * friends page. In the second, a follower push that arrives while the network is down must crash
 * no thread, and the friend push that follows must still update the stored friends. Pushes come
 * from other registered accounts calling user_follow on the server, not from this app's UI.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.fragment.NewUserFragment;
import com.zalrano.paopaoshow.fragment.TogetherFollowFragment;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class ChatPushTest extends ChatTestBase {

	/** She follows me: the push puts her, marked new, on my friends page's maybe-know list. */
	@Test
	public void newFollowerShowsInMaybeKnowList() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		NewMainPage main = openMainOnline(me);
		// Her follow request is built as JSON and sent with her own session id, so my app learns
		// of it only through the server's push.
		JsonObject d = new JsonObject();
		d.addProperty("followee_id", id(me));
		call(her.get("sid").getAsString(), "user_follow", d);
		// The flag set when the push is handled is the sign that it has arrived.
		waitFor("follower push", () -> ApplicationSettings.getHaveNewMaybeKnow());

		main.findViewById(R.id.wo_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, NewUserFragment.class).getView().findViewById(R.id.flow_area).performClick();
		FollowUserList follows = start(main, FollowUserList.class);
		follows.findViewById(R.id.fans_list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView friends = (ListView) fragment(follows, TogetherFollowFragment.class).getView()
				.findViewById(R.id.friends_display);
		waitFor("maybe-know row", () -> friends.findViewById(R.id.remind_new) != null);
		// The remind_new badge sits inside the row's layout; the loop climbs the parents until it
		// reaches the view that has the click listener, which is the row to tap.
		View maybe = (View) friends.findViewById(R.id.remind_new).getParent();
		while (!maybe.hasOnClickListeners()) {
			maybe = (View) maybe.getParent();
		}
		assertEquals(View.VISIBLE, friends.findViewById(R.id.remind_new).getVisibility());
		maybe.performClick();
		MaybeKnower known = start(follows, MaybeKnower.class);
		ListView list = (ListView) known.findViewById(R.id.listview_maybe_know);
		boolean listed = false;
		// ORs over every row, so the list's order does not matter; a row counts only if its
		// followee is her and is flagged new.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NewFollwee row = (NewFollwee) ((Map<?, ?>) list.getAdapter().getItem(i)).get("new_followee");
			listed |= row != null && row.getUser().getId() == id(her) && row.getIsNew();
		}
		assertTrue("she is listed as new", listed);
		// Opening the maybe-know list is expected to clear the flag.
		assertEquals(false, ApplicationSettings.getHaveNewMaybeKnow());
	}

	/** A follower's push that arrives without network finds no one to list; the next pushes still count. */
	@Test
	public void followerPushWithoutNetworkIsPassedOver() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		JsonObject him = register("小刚", "M");
		openMainOnline(me);
		// 小刚's follow is handled first, while the network is up, so the flag is already set before
		// the push under test.
		ask(him, "user_follow", "followee_id", String.valueOf(id(me)));
		waitFor("follower push", () -> ApplicationSettings.getHaveNewMaybeKnow());
		ask(me, "user_follow", "followee_id", String.valueOf(id(her)));
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions escaping any thread are collected instead of ending the test run; the earlier
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			networkDown();
			// she follows back: her follower push, then the friend push
			ask(her, "user_follow", "followee_id", String.valueOf(id(me)));
			waitFor("friend push", () -> MApplication.getInstance().getLoginResponse().getData().getFriends()
					.contains(id(her)));
			// An empty list prints as "[]"; otherwise the failure message shows every collected
			// exception.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
