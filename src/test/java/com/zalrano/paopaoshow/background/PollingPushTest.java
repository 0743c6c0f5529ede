/*
 * Tests the message polling that a push or a return to the app starts. A photo tossed to fans must
 * appear in the follow feed, new fans and likes must send reminder broadcasts and show red points
 * until the lists are fetched, push notifications must appear only while another app's task is on
 * top, and five failed push bindings must fall back to polling. sent scans the broadcasts recorded
 * on the application.
 */
package com.zalrano.paopaoshow.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.db.RecivedPhotoApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/** The message polling (follow feed, new fans and likes) and the push receiver that leads to it. */
public class PollingPushTest extends BackgroundTestBase {

	/**
	 * Scans every broadcast sent so far, so clearBroadcastIntents is needed before checking a
	 * later round on its own.
	 */
	private static boolean sent(String action) {
		for (Intent i : shadowOf(MApplication.getInstance()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void photoTossedToFansAppearsInTheFollowFeedAfterAPoll() throws Exception {
		JsonObject fan = register("小丽", "F");
		JsonObject star = register("阿强", "M");
		call(sid(fan), "user_follow", data("followee_id", "" + id(star)));
		// toss returns the id of the new photo, which the feed row must match.
		int photo = toss(star, "fans", 5);
		ActivityController<NewMainPage> main = startMain(fan);
		pushWhileAway("阿强抛来了一张照片");
		// Pausing and resuming acts as coming back to the app, which makes the main page poll.
		main.pause().resume(); // back in the app: the main page polls
		waitFor("photo polled", () -> RecivedPhotoApi.getReceivedPhotoList() != null);

		NewMainPage page = main.get();
		page.findViewById(R.id.faxian_maim_bg).performClick();
		// The discover tab's content appears only after it loads, so the follow-feed area is
		// awaited before clicking it.
		waitFor("discover tab", () -> page.findViewById(R.id.guanzhudongtai_area) != null);
		page.findViewById(R.id.guanzhudongtai_area).performClick();
		waitFor("follow feed", () -> page.findViewById(R.id.received_list) != null
				&& ((ListView) page.findViewById(R.id.received_list)).getAdapter().getCount() == 1);
		ReceivedPhotoItem row = (ReceivedPhotoItem) ((ListView) page.findViewById(R.id.received_list)).getAdapter()
				.getItem(0);
		assertEquals("阿强", row.getUser().getNickname());
		assertEquals(photo, row.getList().get(0).getId());
	}

	@Test
	public void pollRemindsOfNewFansAndLikesUntilTheListsHaveShownThem() throws Exception {
		JsonObject me = register("小美", "F");
		JsonObject fan = register("阿伟", "M");
		int photo = toss(me, "fans", 5);
		call(sid(fan), "user_follow", data("followee_id", "" + id(me)));
		call(sid(fan), "photo_vote", data("photo_id", "" + photo));
		ActivityController<NewMainPage> main = startMain(me);
		pushWhileAway("阿伟关注了你");
		main.pause().resume();
		View page = main.get().getWindow().getDecorView();
		// Once the like reminder has been broadcast, the fans reminder must already be there too.
		waitFor("like reminder", () -> sent(Constants.ADD_NEW_PHOTO_LIKE_REMIND));
		assertTrue(sent(Constants.ADD_NEW_FANS_REMIND));
		assertEquals(View.VISIBLE, page.findViewById(R.id.wo_red_point).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.xiaoxi_red_point).getVisibility());
		assertTrue(ApplicationSettings.hasNewFans() && ApplicationSettings.hasNewLikePhoto());

		// both lists seen elsewhere, then one more like: only the like is reminded
		call(sid(me), "user_fans", data());
		call(sid(me), "message_list", data("type", "good"));
		call(sid(register("阿杰", "M")), "photo_vote", data("photo_id", "" + photo));
		// Clearing recorded broadcasts lets sent report only the second poll.
		shadowOf(MApplication.getInstance()).clearBroadcastIntents();
		main.pause().resume();
		waitFor("second like reminder", () -> sent(Constants.ADD_NEW_PHOTO_LIKE_REMIND));
		assertFalse(sent(Constants.ADD_NEW_FANS_REMIND));
	}

	@Test
	public void pushIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
		logIn(register("小雪", "F"));
		NotificationManager nm = (NotificationManager) MApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no other app set on top, the push must show no notification and must not set the
		// background-push flag.
		push("在前台收到");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(ApplicationSettings.haveBackgrondPhus());

		pushWhileAway("有人赞了你的照片");
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("有人赞了你的照片", String.valueOf(shadowOf(shown.get(0)).getContentText()));
		// Tapping the notification must open the main page with the extra flag "IM".
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(NewMainPage.class.getName(), tap.getComponent().getClassName());
		assertEquals("IM", tap.getStringExtra("flag"));
		assertTrue(ApplicationSettings.haveBackgrondPhus());
	}

	@Test
	public void fifthFailedPushBindingFallsBackToPolling() throws Exception {
		JsonObject fan = register("小芳", "F");
		JsonObject star = register("阿辉", "M");
		call(sid(fan), "user_follow", data("followee_id", "" + id(star)));
		toss(star, "fans", 5);
		logIn(fan);
		for (int i = 0; i < 5; i++) {
			Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			// Each bind answer carries error 30607 and empty content; after five, the app must
			// poll and fill the received photo list with the followed user's photo.
			bind.putExtra("error_msg", 30607);
			bind.putExtra("content", "{}".getBytes());
			MApplication.getInstance().sendBroadcast(bind);
		}
		waitFor("photo polled", () -> RecivedPhotoApi.getReceivedPhotoList() != null);
		assertEquals(1, RecivedPhotoApi.getReceivedPhotoList().size());
		assertEquals("阿辉", RecivedPhotoApi.getReceivedPhotoList().get(0).getUser().getNickname());
	}
}
