/*
 * Drives the profile screens against the server. Each test makes two accounts and sets up follows
 * or blocks through direct server calls. It then clicks through NewMainPage and UserPage and
 * checks both the screen text and what the server stores, using call and ask. Three tests reach
 * the other user's page through openUserPage's search path; the last reaches it from my fans list,
 * because the blocker is meant to be found there.
 */
package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.LookUpArtwork;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.Artwork;
import com.zalrano.paopaoshow.fragment.NewUserFragment;

/** My profile, another user's profile, follow and block from a user's page. */
public class ProfileTest extends PeopleTestBase {

	@Test
	public void myProfileAndAnotherUsersProfileWithLargeAvatar() throws Exception {
		// Only the second account gets a signature and follows the first, so my own profile should
		// show one fan and zero followees.
		JsonObject me = register("小红", "F");
		JsonObject other = register("阿明", "M");
		call(sid(other), "user_setinfo", data("signature", "天天开心"));
		call(sid(other), "user_follow", data("followee_id", "" + id(me)));
		NewMainPage page = openMain(me);
		page.findViewById(R.id.wo_maim_bg).performClick();
		// The fan count fills in after the tab appears, so the wait is on the text reaching 1, not
		// merely on the fragment existing; reading nickname and follows after it avoids a
		// half-filled view.
		waitFor("my profile", () -> fragment(page, NewUserFragment.class) != null
				&& "1".equals(text(fragment(page, NewUserFragment.class).getView(), R.id.fans_num)));
		View mine = fragment(page, NewUserFragment.class).getView();
		assertEquals("小红", text(mine, R.id.nick_name));
		assertEquals("0", text(mine, R.id.flow_num));

		UserPage user = openUserPage(page, "阿明");
		View his = user.getWindow().getDecorView();
		assertEquals("天天开心", text(his, R.id.sign_content));
		assertEquals(View.VISIBLE, his.findViewById(R.id.bottom_bar).getVisibility());
		his.findViewById(R.id.avatar_mian).performClick();
		LookUpArtwork large = start(user, LookUpArtwork.class);
		Artwork artwork = (Artwork) large.getIntent().getSerializableExtra("artwork");
		assertEquals(call(sid(me), "user_home", data("user_id", "" + id(other))).getAsJsonObject("data")
				.get("avatar_ori").getAsString(), artwork.getCovers()[0].getOri());
	}

	@Test
	public void followAndUnfollow() throws Exception {
		JsonObject me = register("小兰", "F");
		JsonObject other = register("阿强", "M");
		UserPage user = openUserPage(openMain(me), "阿强");
		View his = user.getWindow().getDecorView();
		// The button starts with the follow label; one tap follows with no dialog, and the wait
		// watches for the label to switch.
		assertEquals("关注", text(his, R.id.follow_main_text));
		his.findViewById(R.id.follow_main_text).performClick();
		waitFor("followed", () -> "取消关注".equals(text(his, R.id.follow_main_text)));
		// His fan count reaches 1, and my followee list on the server holds exactly him at index
		// 0.
		assertEquals("1", text(his, R.id.fans_num));
		assertEquals(id(other), call(sid(me), "user_followees", null).getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt());

		// Unfollowing asks for confirmation, so the dialog's positive button must be pressed
		// before the label turns back and both counts return to zero.
		his.findViewById(R.id.follow_main_text).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("unfollowed", () -> "关注".equals(text(his, R.id.follow_main_text)));
		assertEquals("0", text(his, R.id.fans_num));
		assertEquals(0, call(sid(me), "user_followees", null).getAsJsonObject("data").getAsJsonArray("list").size());
	}

	@Test
	public void blockBlockAndReportUnblock() throws Exception {
		JsonObject me = register("小青", "F");
		JsonObject other = register("阿飞", "M");
		UserPage user = openUserPage(openMain(me), "阿飞");
		View his = user.getWindow().getDecorView();

		// Menu item 0 toggles: while he is not blocked it blocks after a confirm dialog, and once
		// he is blocked it unblocks with no dialog, which is why index 0 serves both steps.
		his.findViewById(R.id.menu).performClick();
		shadowOf(dialog()).clickOnItem(0); // 拉黑
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("blocked", () -> blocked(me) == 1);

		his.findViewById(R.id.menu).performClick();
		shadowOf(dialog()).clickOnItem(0); // 取消拉黑
		waitFor("unblocked", () -> blocked(me) == 0);

		his.findViewById(R.id.menu).performClick();
		// Item 1 blocks and reports after a confirm; the wait needs both the block list count of 1
		// and the report_ok toast.
		shadowOf(dialog()).clickOnItem(1); // 拉黑并举报
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("blocked and reported", () -> blocked(me) == 1
				&& ShadowToast.showedToast(user.getString(R.string.report_ok)));
		// a blocked user no longer finds me
		assertEquals(0, call(sid(other), "search_user", data("keyword", "小青")).getAsJsonObject("data")
				.getAsJsonArray("list").size());
	}

	@Test
	public void followRefusedByABlockerShowsTheServersMessage() throws Exception {
		// He follows me first so that he sits in my fans list, then blocks me; my attempt to
		// follow him back must be refused by the server.
		JsonObject me = register("小灰", "F");
		JsonObject other = register("阿狼", "M");
		call(sid(other), "user_follow", data("followee_id", "" + id(me)));
		call(sid(other), "user_block", data("user_id", "" + id(me)));
		NewMainPage page = openMain(me);
		// Reached from my fans list, not search; rowCount reaching 1 means his row is the only
		// one, so position 0 is him once layout has made the rows child views.
		meTab(page).findViewById(R.id.fans_area).performClick();
		UserList fans = start(page, UserList.class);
		ListView list = (ListView) fans.findViewById(R.id.listview);
		waitFor("fans", () -> rowCount(list) == 1);
		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		UserPage user = start(fans, UserPage.class);
		View his = user.getWindow().getDecorView();
		waitFor("his page", () -> "阿狼".equals(text(his, R.id.nick_name)));
		// The fan count is read before the tap, so the refusal can be shown to leave it unchanged.
		String fansBefore = text(his, R.id.fans_num);
		his.findViewById(R.id.follow_main_text).performClick();
		// The toast carries the server's refusal text; afterwards the button keeps the follow
		// label and my followee list on the server stays empty.
		waitFor("refused", () -> ShadowToast.showedToast("对方已将你屏蔽，无法关注"));
		assertEquals("关注", text(his, R.id.follow_main_text));
		assertEquals(fansBefore, text(his, R.id.fans_num));
		assertEquals(0, call(sid(me), "user_followees", null).getAsJsonObject("data").getAsJsonArray("list").size());
	}

	/**
	 * Size of the account's block list as the server returns it now; the waits call it on every
	 * check, so each call asks the server again.
	 */
	private static int blocked(JsonObject account) {
		return ask(account, "user_blocklist").getAsJsonObject("data").getAsJsonArray("list").size();
	}
}
