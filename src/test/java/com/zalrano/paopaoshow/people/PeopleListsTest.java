package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.FollowUserList;
import com.zalrano.paopaoshow.activity.MaybeKnower;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.HotUserListFragment;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

import apistub.ApiServer;

/** My fans, who I follow with mutual friends and "maybe know", hot users, search. */
public class PeopleListsTest extends PeopleTestBase {

	/**
	 * who starts following whom; the followee id is sent as a string.
	 */
	private static void follow(JsonObject who, JsonObject whom) throws Exception {
		call(sid(who), "user_follow", data("followee_id", "" + id(whom)));
	}

	/** What the chat server would push for a server event: a message with the app's pp extension. */
	private static Message push(ApiServer.Event e) {
		// The addresses are built from the event's user ids and the chat domain, and the sender
		// also gets a resource after the slash.
		Message m = new Message(e.toUserId + "@paopao", Message.Type.chat);
		m.setFrom(e.fromUserId + "@paopao/cli");
		// An anonymous extension that only serializes itself; its element name and namespace match
		// the root element written by toXML.
		m.addExtension(new PacketExtension() {
			public String getElementName() {
				return "pp";
			}

			public String getNamespace() {
				return "http://ipao.me/p/msg";
			}

			public String toXML() {
				// sub_type is written only when the event has one, and the event text becomes the
				// op's body as it is.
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
		// The first two users follow back and become mutual friends; the third only follows me, so
		// she is a fan but not a followee.
		follow(me, bob);
		follow(bob, me);
		follow(me, jie);
		follow(jie, me);
		follow(cat, me);
		NewMainPage page = openMain(me);
		List<ApiServer.Event> events = new ArrayList<ApiServer.Event>();
		// The hook is set only around the fourth user's sign-up and follow, so only the events
		// those calls raise are collected.
		server.setEventHook(e -> events.add(e));
		JsonObject dan = register("Dan", "M");
		follow(dan, me);
		server.setEventHook(null);
		for (ApiServer.Event e : events) {
			// Only events addressed to me are fed to the handler, which gets null as its second
			// argument.
			if (e.toUserId == id(me)) {
				IMApi.newMessageHandler(push(e), null);
			}
		}
		// The wait expects the handled push to set the new maybe-know flag.
		waitFor("pushed follower stored", ApplicationSettings::getHaveNewMaybeKnow);

		View mine = meTab(page);
		mine.findViewById(R.id.fans_area).performClick();
		UserList fans = start(page, UserList.class);
		ListView fanList = (ListView) fans.findViewById(R.id.listview);
		// Four fans: the three set up before the page opened and the one whose follow was pushed.
		waitFor("fans", () -> fanList.getAdapter().getCount() == 4);
		// The list is laid out so that getChildAt returns row views.
		layout(fanList);
		// The newest fan is expected at the top.
		assertEquals("Dan", text(fanList.getChildAt(0), R.id.nick_name));
		fanList.performItemClick(fanList.getChildAt(0), 0, 0);
		assertEquals("Dan", ((User) shadowOf(fans).getNextStartedActivity()
				.getSerializableExtra(Constants.USER_KEY)).getNickname());

		mine.findViewById(R.id.flow_area).performClick();
		FollowUserList followees = start(page, FollowUserList.class);
		ListView followeeList = (ListView) followees.findViewById(R.id.listview);
		waitFor("followees", () -> followeeList.getAdapter().getCount() == 2);
		followees.findViewById(R.id.fans_list).performClick();
		waitFor("mutual friends", () -> {
			ListView l = (ListView) followees.findViewById(R.id.friends_display);
			// The view may not exist until the tab switches; two data rows after the headers match
			// the two mutual friends.
			return l != null && l.getAdapter().getCount() == 2 + l.getHeaderViewsCount();
		});
		ListView mutual = (ListView) followees.findViewById(R.id.friends_display);
		assertEquals(2, mutual.getHeaderViewsCount());
		layout(mutual);
		mutual.getChildAt(1).performClick(); // 可能认识的人
		MaybeKnower maybe = start(followees, MaybeKnower.class);
		ListView maybeList = (ListView) maybe.findViewById(R.id.listview_maybe_know);
		layout(maybeList);
		assertEquals(2, maybeList.getAdapter().getCount());
		maybeList.getChildAt(1).findViewById(R.id.third_add_btn).performClick();
		// Following one back makes a third mutual friend.
		waitFor("followed back", () -> ask(me, "user_friendslist").getAsJsonArray("data").size() == 3);
	}

	@Test
	public void newFansBannerCountsOnlyFansNotSeenBefore() throws Exception {
		JsonObject me = register("小紫薇", "F");
		follow(register("Ann", "F"), me);
		follow(register("Ben", "M"), me);
		NewMainPage page = openMain(me);
		View mine = meTab(page);
		mine.findViewById(R.id.fans_area).performClick();
		UserList first = start(page, UserList.class);
		// On the first visit both fans count as new.
		waitFor("first visit", () -> "新增2个粉丝".equals(text(first.getWindow().getDecorView(), R.id.receive_remind)));
		follow(register("Eve", "F"), me);
		mine.findViewById(R.id.fans_area).performClick();
		UserList second = start(page, UserList.class);
		// Only the fan added since the first visit counts as new, though the list holds all three.
		waitFor("second visit", () -> "新增1个粉丝".equals(text(second.getWindow().getDecorView(), R.id.receive_remind)));
		assertEquals(3, ((ListView) second.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** The cells (one per user) of the hot users grid, by nickname; header and footer rows have none. */
	private static Map<String, View> hotCells(ListView grid) {
		Map<String, View> cells = new LinkedHashMap<String, View>();
		// Each row holds three cells; a cell counts only when its container exists and is visible,
		// and its nickname text becomes the key.
		int[][] ids = { { R.id.rel31, R.id.nickname31 }, { R.id.rel32, R.id.nickname32 }, { R.id.rel33, R.id.nickname33 } };
		for (int row = 0; row < grid.getAdapter().getCount(); row++) {
			// Each row view is built fresh from the adapter, so the cells reflect the adapter's
			// data rather than what is on screen.
			View v = grid.getAdapter().getView(row, null, grid);
			for (int[] cell : ids) {
				if (v.findViewById(cell[0]) != null && v.findViewById(cell[0]).getVisibility() == View.VISIBLE) {
					// A nickname seen twice keeps one entry, the later cell.
					cells.put(text(v, cell[1]), v.findViewById(cell[0]));
				}
			}
		}
		return cells;
	}

	@Test
	public void hotUsersByGenderAndNextBatch() throws Exception {
		JsonObject me = register("小黑", "M");
		register("Lily", "F");
		register("Tom", "M");
		NewMainPage page = openMain(me);
		page.findViewById(R.id.faxian_maim_bg).performClick();
		waitFor("discover tab", () -> page.findViewById(R.id.remen_area) != null);
		page.findViewById(R.id.remen_area).performClick();
		waitFor("hot users", () -> overlay(page, HotUserListFragment.class) != null
				&& overlay(page, HotUserListFragment.class).getView() != null);
		View hot = overlay(page, HotUserListFragment.class).getView();
		ListView grid = (ListView) hot.findViewById(R.id.charm_lisview);
		// The women's list opens first, so only the woman appears and the man does not.
		waitFor("women", () -> hotCells(grid).containsKey("Lily")); // girls first
		assertFalse(hotCells(grid).containsKey("Tom"));

		hot.findViewById(R.id.layoutboy).performClick();
		waitFor("men", () -> hotCells(grid).containsKey("Tom"));
		assertFalse(hotCells(grid).containsKey("Lily"));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.boyselect).getVisibility());

		hot.findViewById(R.id.layoutgirl).performClick();
		waitFor("women again", () -> hotCells(grid).containsKey("Lily"));
		register("Zoe", "F");
		hot.findViewById(R.id.right_button).performClick(); // 换一批
		// Registered just before, the new woman is expected to appear only once the next batch is
		// fetched.
		waitFor("next batch", () -> hotCells(grid).containsKey("Zoe"));

		// Tapping a cell starts the user page with that User as a serialized extra.
		hotCells(grid).get("Zoe").performClick();
		assertEquals("Zoe", ((User) shadowOf(page).getNextStartedActivity()
				.getSerializableExtra(Constants.USER_KEY)).getNickname());
	}

	/** With the network down, the hot users open empty. */
	@Test
	public void hotUsersWithTheNetworkDownShowNobody() throws Exception {
		register("Amy", "F");
		NewMainPage page = openMain(register("小灰", "M"));
		networkDown();
		page.findViewById(R.id.faxian_maim_bg).performClick();
		waitFor("discover tab", () -> page.findViewById(R.id.remen_area) != null);
		page.findViewById(R.id.remen_area).performClick();
		waitFor("hot users", () -> overlay(page, HotUserListFragment.class) != null
				&& overlay(page, HotUserListFragment.class).getView() != null);
		// Lets the failed load end before the grid is read.
		tasksDone();
		assertTrue(hotCells((ListView) overlay(page, HotUserListFragment.class).getView().findViewById(R.id.charm_lisview)).isEmpty());
	}

	@Test
	public void searchUsersByName() throws Exception {
		JsonObject me = register("小绿", "F");
		register("阿宝", "M");
		NewMainPage page = openMain(me);
		View search = openSearch(page);
		EditText keyword = (EditText) search.findViewById(R.id.searchEdittext);
		ListView list = (ListView) search.findViewById(R.id.listview);

		keyword.setText("阿宝");
		search.findViewById(R.id.right_button).performClick();
		// A result counts as found when there are more rows than headers and footers together.
		waitFor("found", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		layout(list);
		int row = list.getHeaderViewsCount();
		assertEquals("阿宝", text(list.getChildAt(row), R.id.nick_name));
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), next.getComponent().getClassName());
		assertEquals("search", next.getStringExtra("from"));

		keyword.setText("   "); // blank: the list is emptied and nothing is asked
		search.findViewById(R.id.right_button).performClick();
		// A blank search gives nothing to wait for, so the test waits a fixed 500 ms before
		// checking that the list is empty and no toast was shown.
		long until = System.currentTimeMillis() + 500;
		waitFor("blank search over", () -> System.currentTimeMillis() > until);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		keyword.setText("无此人");
		search.findViewById(R.id.right_button).performClick();
		// An unknown name is reported with a toast.
		waitFor("nobody found", () -> ShadowToast.showedToast("没有找到该用户"));
	}
}
