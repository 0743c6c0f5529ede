package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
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
		JsonObject d = new JsonObject();
		d.addProperty("followee_id", id(me));
		call(her.get("sid").getAsString(), "user_follow", d);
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
		View maybe = (View) friends.findViewById(R.id.remind_new).getParent();
		while (!maybe.hasOnClickListeners()) {
			maybe = (View) maybe.getParent();
		}
		assertEquals(View.VISIBLE, friends.findViewById(R.id.remind_new).getVisibility());
		maybe.performClick();
		MaybeKnower known = start(follows, MaybeKnower.class);
		ListView list = (ListView) known.findViewById(R.id.listview_maybe_know);
		boolean listed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NewFollwee row = (NewFollwee) ((Map<?, ?>) list.getAdapter().getItem(i)).get("new_followee");
			listed |= row != null && row.getUser().getId() == id(her) && row.getIsNew();
		}
		assertTrue("she is listed as new", listed);
		assertEquals(false, ApplicationSettings.getHaveNewMaybeKnow());
	}
}
