/*
 * Robolectric tests that drive the ShakeUser album screen against accounts registered on the test
 * server. One test reaches the screen the way a user would: a shaken photo, then the owner's
 * UserPage, then its simi_zhaopian button. The other builds the screen straight from a user_home
 * answer through open. Both read which photo is on screen through shownPhoto, which clicks the
 * comment button and reads photo_id from the intent that click starts, so each call uses up one
 * started intent. In both tests, jubao turning visible is taken as a photo being shown, and
 * pointing2 turning visible as its display time being over.
 */
package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.ShakePhoto;
import com.zalrano.paopaoshow.activity.ShakeUser;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.json.JsonUtls;
import com.zalrano.paopaoshow.wxapi.WXEntryActivity;

/** Another user's album: UserPage -> simi_zhaopian -> ShakeUser (photo_rolluser). */
public class ShakeUserTest extends PhotoTestBase {

	@Test
	public void ownersAlbumFromHerPageShowsHerPhotoToLike() throws Exception {
		JsonObject her = register("小雪", "F");
		int photo = toss(her, "random", 1);
		JsonObject me = register("阿飞", "M");
		NewMainPage main = openMain(me);
		main.findViewById(R.id.xunzhaozhaopian_xuanzhuan).performClick();
		ShakePhoto shake = openShakePhoto(main);
		shake.findViewById(R.id.right_button2).performClick();
		UserPage page = Robolectric.buildActivity(UserPage.class, shadowOf(shake).getNextStartedActivity()).setup()
				.get();
		page.findViewById(R.id.simi_zhaopian).performClick();
		Intent album = shadowOf(page).getNextStartedActivity();
		assertEquals(ShakeUser.class.getName(), album.getComponent().getClassName());
		// A second getNextStartedActivity returning null proves one click started ShakeUser a
		// single time, not twice.
		assertNull("the album opens once", shadowOf(page).getNextStartedActivity());

		ShakeUser user = Robolectric.buildActivity(ShakeUser.class, album).setup().get();
		waitFor("her photo shown", () -> user.findViewById(R.id.jubao).getVisibility() == View.VISIBLE);
		assertEquals(photo, shownPhoto(user));
		user.findViewById(R.id.dianzan).performClick();
		waitFor("like stored", () -> albumPhoto(me, her, photo).get("vote_good").getAsInt() == 1);
		// The test still waits for pointing2 after the like, so the photo's display time runs out
		// before the test ends.
		waitFor("display time over", () -> user.findViewById(R.id.pointing2).getVisibility() == View.VISIBLE);
	}

	/** Report, next photo, share; a swipe and a shake bring a photo back; a user without photos. */
	@Test
	public void reportNextShareSwipeShakeAndNoPhotos() throws Exception {
		// This account never tosses, so its album is the empty case checked first.
		JsonObject nobody = register("空空", "M");
		JsonObject him = register("阿云", "M"); // not in the first test's shake (women only)
		allowShare(him);
		// Two photos, so whichever one is shown first and then reported, the other is left for
		// next_photo.
		int first = toss(him, "random", 1);
		int second = toss(him, "random", 1);
		JsonObject me = register("阿亮", "M");
		openMain(me);
		addAccelerometer();

		ShakeUser empty = open(me, nobody);
		TextView pointing = (TextView) empty.findViewById(R.id.pointing);
		// The empty text is the owner's nickname followed by a fixed phrase, e.g. 空空还没有可以看的照片 for
		// this account.
		waitFor("no photo said", () -> (nickname(nobody) + "还没有可以看的照片").equals(pointing.getText().toString()));
		empty.findViewById(R.id.back).performClick();

		ShakeUser user = open(me, him);
		waitFor("his photo shown", () -> user.findViewById(R.id.jubao).getVisibility() == View.VISIBLE);
		int reported = shownPhoto(user);
		// The server's order is not assumed: if first is shown, other is second, and otherwise the
		// reverse.
		int other = reported == first ? second : first;
		user.findViewById(R.id.jubao).performClick();
		// Item 0 of the report dialog is picked; the report counts as stored once photo_rolluser
		// for him hands me the other photo instead of the reported one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("report stored", () -> ask(me, "photo_rolluser", "user_id", String.valueOf(id(him)))
				.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsInt() == other);
		// next_photo must then bring up that remaining photo.
		user.findViewById(R.id.next_photo).performClick();
		waitFor("next photo shown", () -> user.findViewById(R.id.jubao).getVisibility() == View.VISIBLE);
		assertEquals(other, shownPhoto(user));

		user.findViewById(R.id.fenxiang).performClick();
		user.findViewById(R.id.fenxiang_wx_pyq).performClick();
		Intent wx = shadowOf(user).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		waitFor("share counted for him", () -> charm(me, him) == 1);

		// the share panel, left open, goes with its photo: the next one has nothing to share
		user.findViewById(R.id.fenxiang).performClick();
		ask(him, "user_setinfo", "settings_share_weixin", "OFF");
		View base = user.findViewById(R.id.base);
		waitFor("display time over", () -> user.findViewById(R.id.pointing2).getVisibility() == View.VISIBLE);
		// The swipe is made only after pointing2 shows the display time is over; a photo is back
		// when pointing2 hides again and jubao shows.
		swipeLeft(base);
		waitFor("photo back after a swipe", () -> user.findViewById(R.id.pointing2).getVisibility() == View.GONE
				&& user.findViewById(R.id.jubao).getVisibility() == View.VISIBLE);
		// Checked on the photo brought back by the swipe, after settings_share_weixin went OFF for
		// him.
		assertEquals(View.GONE, user.findViewById(R.id.fenxiang_weixin_tishi).getVisibility());
		waitFor("display time over", () -> user.findViewById(R.id.pointing2).getVisibility() == View.VISIBLE);
		// The second way back, again tried from the expired state.
		shakePhone();
		waitFor("photo back after a shake", () -> user.findViewById(R.id.pointing2).getVisibility() == View.GONE
				&& user.findViewById(R.id.jubao).getVisibility() == View.VISIBLE);
		waitFor("display time over", () -> user.findViewById(R.id.pointing2).getVisibility() == View.VISIBLE);
	}

	/** ShakeUser for the user as an avatar tap hands it on (the User of user_home). */
	private static ShakeUser open(JsonObject me, JsonObject owner) {
		User u = JsonUtls.JsonToObject(ask(me, "user_home", "user_id", String.valueOf(id(owner)))
				.getAsJsonObject("data").toString(), User.class);
		Intent intent = new Intent().putExtra(Constants.USER_KEY, u);
		return Robolectric.buildActivity(ShakeUser.class, intent).setup().get();
	}

	/** The photo ShakeUser shows now, as its comment button hands it on. */
	private static int shownPhoto(ShakeUser user) {
		user.findViewById(R.id.pinglun).performClick();
		// Only the comment screen's intent is read, never built; a missing photo_id extra would
		// give 0.
		return shadowOf(user).getNextStartedActivity().getIntExtra("photo_id", 0);
	}

	/** A quick right-to-left swipe of 200 px. */
	private static void swipeLeft(View v) {
		// All three events share the down time t and y 100; x goes 300, 200, 100 within 20 ms,
		// with meta state 0.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
