/*
 * Checks the follow feed of photos from followed users. openFeed turns the polling setting on,
 * signs in, waits for discover's red dot and opens the feed list. Each test then works in
 * ReceivedPhotoActivity and checks likes, comments, reports and charm on the server. The stored
 * list in RecivedPhotoApi is checked too, since a seen photo or a cleared list must leave it null.
 * The sign-up test fills the feed from the sign-up answer instead, and page() finds a viewer
 * fragment by position so a test can wait for the owner's card.
 */
package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PhotoComment;
import com.zalrano.paopaoshow.activity.ReceivedPhotoActivity;
import com.zalrano.paopaoshow.activity.SignUp;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoListFragment;
import com.zalrano.paopaoshow.fragment.ReceivedPhotoShowFragment;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.wxapi.WXEntryActivity;

/** The follow feed: filled by MApplication's polling, listed under discover, shown in ReceivedPhotoActivity. */
public class FollowFeedTest extends PhotoTestBase {

	@Test
	public void followedUsersPhotoIsInTheFeedToLikeAndComment() throws Exception {
		JsonObject her = register("小鹿", "F");
		JsonObject me = register("阿木", "M");
		ask(me, "user_follow", "followee_id", String.valueOf(id(her)));
		int photo = toss(her, "fans", 1);
		NewMainPage main = openFeed(me, her);

		ListView list = (ListView) main.findViewById(R.id.received_list);
		// The adapter builds row 0 directly with no recycled view, so no layout pass is needed
		// before reading its nickname and clicking it.
		View item = list.getAdapter().getView(0, null, list);
		assertEquals(nickname(her), ((TextView) item.findViewById(R.id.nick_name)).getText().toString());
		list.performItemClick(item, 0, 0);
		ReceivedPhotoActivity viewer = start(main, ReceivedPhotoActivity.class);
		assertEquals(nickname(her), ((TextView) viewer.findViewById(R.id.title)).getText().toString());

		viewer.findViewById(R.id.dianzan).performClick();
		viewer.findViewById(R.id.pinglun).performClick();
		Intent c = shadowOf(viewer).getNextStartedActivity();
		// The comment screen is told the photo came from the feed through isFans=true; the intent
		// is only recorded, so building PhotoComment with it runs the screen.
		assertTrue(c.getBooleanExtra("isFans", false));
		PhotoComment comment = Robolectric.buildActivity(PhotoComment.class, c).setup().get();
		((EditText) comment.findViewById(R.id.sayto)).setText("真好看");
		comment.findViewById(R.id.right_button).performClick();
		waitFor("like and comment stored", () -> {
			JsonObject p = albumPhoto(me, her, photo);
			return p.get("vote_good").getAsInt() == 1 && "1".equals(p.get("comment_count").getAsString());
		});
		// Page 0's owner's card (user_area) becomes visible only when the display time ends; after
		// that the photo counts as seen.
		waitFor("display time over", () -> page(viewer, 0).findViewById(R.id.user_area).getVisibility() == View.VISIBLE);

		// a seen photo leaves the feed: its entry no longer opens and the stored list empties
		list.performItemClick(item, 0, 0);
		// The same row, once seen, starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// The stored list becomes null, not an empty list, once its only photo is seen.
		waitFor("seen photo removed", () -> RecivedPhotoApi.getReceivedPhotoList() == null);
	}

	/** In the viewer: next photo, report, share, the owner's page; then clearing the list. */
	@Test
	public void viewerReportsSharesOpensOwnerAndTheListClears() throws Exception {
		JsonObject him = register("大山", "M");
		allowShare(him);
		JsonObject me = register("小雨", "F");
		ask(me, "user_follow", "followee_id", String.valueOf(id(him)));
		// One photo to fans and one random, from the same user, are grouped in a single feed entry
		// whose photo_num reads 2.
		int first = toss(him, "fans", 1);
		int second = toss(him, "random", 1);
		NewMainPage main = openFeed(me, him);
		ListView list = (ListView) main.findViewById(R.id.received_list);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("2", ((TextView) item.findViewById(R.id.photo_num)).getText().toString());
		list.performItemClick(item, 0, 0);
		ReceivedPhotoActivity viewer = start(main, ReceivedPhotoActivity.class);

		// The viewer moves to the second photo before the report; afterwards photo_rolluser for
		// him returns the first one, and the check tells the two photos apart only because their
		// ids differ, as the next assert confirms.
		viewer.findViewById(R.id.next_photo).performClick();
		viewer.findViewById(R.id.jubao).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("report stored", () -> ask(me, "photo_rolluser", "user_id", String.valueOf(id(him)))
				.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsInt() == first);
		assertTrue(second != first);

		viewer.findViewById(R.id.fenxiang).performClick();
		viewer.findViewById(R.id.fenxiang_wx_haoyou).performClick();
		Intent wx = shadowOf(viewer).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "share_wx_resp".equals(i.getAction())));
		waitFor("share counted for the owner", () -> charm(me, him) == 1);

		// Page 1 is the second photo; once its owner's card shows, zhuye starts UserPage with a
		// User extra carrying his id.
		waitFor("display time over", () -> page(viewer, 1).findViewById(R.id.user_area).getVisibility() == View.VISIBLE);
		viewer.findViewById(R.id.zhuye).performClick();
		Intent page = shadowOf(viewer).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), page.getComponent().getClassName());
		assertEquals(id(him), ((User) page.getSerializableExtra(Constants.USER_KEY)).getId());
		viewer.findViewById(R.id.back).performClick();
		assertTrue(viewer.isFinishing());

		// Clearing: right_button on the feed asks for confirmation, and the main looper is idled
		// so the adapter and the stored list are empty before the checks.
		View feed = fragment(main, ReceivedPhotoListFragment.class).getView();
		feed.findViewById(R.id.right_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(RecivedPhotoApi.getReceivedPhotoList());
		// Reloading with nothing stored must show the no_content_layout.
		fragment(main, ReceivedPhotoListFragment.class).loadData();
		waitFor("empty feed shown", () -> feed.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
	}

	/** The sign-up answer's first photos (email_photo) fill the feed of a newcomer, with no polling. */
	@Test
	public void signUpAnswerFillsTheFeed() throws Exception {
		// Her photo exists before the new account does, so only the sign-up answer can bring it
		// into the newcomer's feed.
		JsonObject her = register("小溪", "F");
		toss(her, "random", 1);
		Robolectric.buildActivity(Launcher.class).setup();
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		((EditText) signUp.findViewById(R.id.email_content)).setText("new" + System.nanoTime() + "@example.org");
		((EditText) signUp.findViewById(R.id.nickname_content)).setText("新人");
		signUp.findViewById(R.id.gender_choice).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		EditText password = (EditText) signUp.findViewById(R.id.password_content);
		password.setText("secret1");
		shadowOf(signUp).setCurrentFocus(password);
		((CheckBox) signUp.findViewById(R.id.agree)).setChecked(true);
		signUp.findViewById(R.id.right_button).performClick();
		// Sign-up counts as done when NewMainPage is the next screen SignUp starts.
		waitFor("signed up", () -> NewMainPage.class.getName().equals(nextScreen(signUp)));

		NewMainPage main = start(signUp, NewMainPage.class);
		main.findViewById(R.id.faxian_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.guanzhudongtai_area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.received_list);
		// Her photo may sit among others, so every row is scanned for her user id rather than
		// checking row 0.
		waitFor("her photo listed", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (((ReceivedPhotoItem) list.getAdapter().getItem(i)).getUser().getId() == id(her)) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Signs in with the polling on (the setting a background push leaves), waits for the red dot
	 * on the discover tab, then opens discover -> follow feed and waits for the list to show the
	 * followed user (it first shows the list the process kept from before).
	 */
	private static NewMainPage openFeed(JsonObject account, JsonObject followed) {
		// Set before openMain so the main page starts with polling on.
		ApplicationSettings.setHaveBackgrondPhus(true);
		NewMainPage main = openMain(account);
		waitFor("new photos announced", () -> main.findViewById(R.id.faixian_red_point).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.faxian_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.guanzhudongtai_area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.received_list);
		// Requires exactly one entry, from the followed user, so a list kept from before cannot
		// pass the wait.
		waitFor("feed listed", () -> list.getAdapter().getCount() == 1
				&& ((ReceivedPhotoItem) list.getAdapter().getItem(0)).getUser().getId() == id(followed));
		return main;
	}

	/** The viewer's page of the given position (its photo, or the owner's card once the time is over). */
	private static View page(ReceivedPhotoActivity viewer, int position) {
		// Matches ReceivedPhotoShowFragment instances by their "position" argument; returns null
		// while no fragment holds that position.
		for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
			if (f instanceof ReceivedPhotoShowFragment && f.getArguments().getInt("position") == position) {
				return f.getView();
			}
		}
		return null;
	}
}
