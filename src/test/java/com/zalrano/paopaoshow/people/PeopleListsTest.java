package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.FollowUserList;
import com.zalrano.paopaoshow.activity.MaybeKnower;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.ppsapi.IMApi;

import apistub.ApiServer;

/** My fans, who I follow with mutual friends and "maybe know", hot users, search. */
public class PeopleListsTest extends PeopleTestBase {

	private static void follow(JsonObject who, JsonObject whom) throws Exception {
		call(sid(who), "user_follow", data("followee_id", "" + id(whom)));
	}

	/** What the chat server would push for a server event: a message with the app's pp extension. */
	private static Message push(ApiServer.Event e) {
		Message m = new Message(e.toUserId + "@paopao", Message.Type.chat);
		m.setFrom(e.fromUserId + "@paopao/cli");
		m.addExtension(new PacketExtension() {
			public String getElementName() {
				return "pp";
			}

			public String getNamespace() {
				return "http://ipao.me/p/msg";
			}

			public String toXML() {
				return "<pp xmlns=\"http://ipao.me/p/msg\"><op type=\"" + e.type + "\""
						+ (e.subType != null ? " sub_type=\"" + e.subType + "\"" : "") + ">" + e.text + "</op></pp>";
			}
		});
		return m;
	}

	@Test
	public void fansFolloweesMutualFriendsAndMaybeKnow() throws Exception {
		JsonObject me = register("小白", "F");
		JsonObject bob = register("Bob", "M");
		JsonObject jie = register("阿杰", "M");
		JsonObject cat = register("Cat", "F");
		follow(me, bob);
		follow(bob, me);
		follow(me, jie);
		follow(jie, me);
		follow(cat, me);
		NewMainPage page = openMain(me);
		List<ApiServer.Event> events = new ArrayList<ApiServer.Event>();
		server.setEventHook(e -> events.add(e));
		JsonObject dan = register("Dan", "M");
		follow(dan, me);
		server.setEventHook(null);
		for (ApiServer.Event e : events) {
			if (e.toUserId == id(me)) {
				IMApi.newMessageHandler(push(e), null);
			}
		}

		View mine = meTab(page);
		mine.findViewById(R.id.fans_area).performClick();
		UserList fans = follow(page, UserList.class);
		ListView fanList = (ListView) fans.findViewById(R.id.listview);
		waitFor("fans", () -> fanList.getAdapter().getCount() == 4);
		layout(fanList);
		assertEquals("Dan", text(fanList.getChildAt(0), R.id.nick_name));
		fanList.performItemClick(fanList.getChildAt(0), 0, 0);
		assertEquals("Dan", ((User) shadowOf(fans).getNextStartedActivity()
				.getSerializableExtra(com.zalrano.paopaoshow.Constants.USER_KEY)).getNickname());

		mine.findViewById(R.id.flow_area).performClick();
		FollowUserList followees = follow(page, FollowUserList.class);
		ListView followeeList = (ListView) followees.findViewById(R.id.listview);
		waitFor("followees", () -> followeeList.getAdapter().getCount() == 2);
		followees.findViewById(R.id.fans_list).performClick();
		waitFor("mutual friends", () -> {
			ListView l = (ListView) followees.findViewById(R.id.friends_display);
			return l != null && l.getAdapter().getCount() == 2 + l.getHeaderViewsCount();
		});
		ListView mutual = (ListView) followees.findViewById(R.id.friends_display);
		assertEquals(2, mutual.getHeaderViewsCount());
		layout(mutual);
		mutual.getChildAt(1).performClick(); // 可能认识的人
		MaybeKnower maybe = follow(followees, MaybeKnower.class);
		ListView maybeList = (ListView) maybe.findViewById(R.id.listview_maybe_know);
		layout(maybeList);
		assertEquals(2, maybeList.getAdapter().getCount());
		maybeList.getChildAt(1).findViewById(R.id.third_add_btn).performClick();
		waitFor("followed back", () -> {
			try {
				return call(sid(me), "user_friendslist", null).getAsJsonArray("data").size() == 3;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
