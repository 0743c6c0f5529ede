/*
 * Robolectric tests of tossing a photo. The path runs from the main screen's paozhaopian button,
 * through UpLoadBgTransfer's camera-or-album dialog, to EditPhotoAcitivity, whose ok_shake button
 * sends the toss. Results are checked with server calls: the uploader's user_album, a stranger's
 * photo_pickup and a fan's message_polling inbox. The @Before step mounts a fake SD card with free
 * space and installs MediaStoreProvider, so each test starts with storage available; the SD-card
 * test then removes it on purpose. chooseAudience and tossEdited split the audience test into
 * choosing on SetingsPhoto and tossing, with the id read back as the album's first entry.
 */
package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.EditPhotoAcitivity;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.SetingsPhoto;
import com.zalrano.paopaoshow.activity.UpLoadBgTransfer;
import com.zalrano.paopaoshow.utils.CameraUtil;
import com.zalrano.paopaoshow.wxapi.WXEntryActivity;

import kankan.wheel.widget.WheelView;

public class TossPhotoTest extends PhotoTestBase {

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stats for the external directory: 100000 blocks, 50000 free and 50000 available, so a
		// space check there finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Queries against the MediaStore authority reach MediaStoreProvider during the test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void photoFromTheCameraIsTossedToStrangersAndFans() throws Exception {
		JsonObject me = register("摄影师", "M");
		JsonObject fan = register("粉丝", "F");
		JsonObject stranger = register("路人", "F");
		// The fan follows me before the toss, so the toss can reach the fan's inbox.
		ask(fan, "user_follow", "followee_id", String.valueOf(id(me)));
		NewMainPage main = openMain(me);

		main.findViewById(R.id.paozhaopian_maim_bg).performClick();
		UpLoadBgTransfer chooser = start(main, UpLoadBgTransfer.class);
		// Item 0 is the camera; a 40x30 JPEG is written where CameraUtil.cameraUri points, then
		// RESULT_OK comes back with no data intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
		Files.write(new File(CameraUtil.cameraUri.getPath()).toPath(), jpeg(40, 30));
		shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the phone turns while the photo is being edited
		EditPhotoAcitivity edit = Robolectric.buildActivity(EditPhotoAcitivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().recreate().get();
		// recreate() rebuilds the edit screen as a rotation would, and the camera file must still
		// be there afterward.
		assertTrue("the photo is kept", new File(CameraUtil.cameraUri.getPath()).exists());

		// Wheel item index 6, confirmed with time_ok, reads back from the album as expire 7.
		edit.findViewById(R.id.time_text_bg).performClick();
		((WheelView) edit.findViewById(R.id.country)).setCurrentItem(6);
		edit.findViewById(R.id.time_ok).performClick();
		edit.findViewById(R.id.ok_shake).performClick();
		TextView remind = (TextView) edit.findViewById(R.id.ok_remind);
		// Any text in ok_remind is taken as the toss's answer; edit_photo_2 is the view expected
		// visible after it.
		waitFor("toss answered", () -> remind.getText().length() > 0);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_photo_2).getVisibility());

		// The album's first entry is taken as the tossed photo; nothing else was tossed by this
		// account.
		JsonObject mine = ask(me, "user_album", "since_id", "0", "num", "20").getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(7, mine.get("expire").getAsInt());
		int photo = mine.get("id").getAsInt();
		// The stranger shakes for gender M, my registered gender, and gets this photo.
		assertEquals(photo, ask(stranger, "photo_pickup", "gender", "M").getAsJsonObject("data").get("id").getAsInt());
		assertTrue(inbox(fan).contains(photo));

		// Credit is read before the share, so the check is for an increase of exactly one.
		int credit = credit(me);
		edit.findViewById(R.id.share_weixin).performClick();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent()
				.getClassName());
		waitFor("share counted", () -> credit(me) == credit + 1);
	}

	/**
	 * SetingsPhoto's audience: "fans only" keeps the toss (here from the album) from strangers, "all
	 * but fans" keeps the next one from fans, in their feed and in their shake.
	 */
	@Test
	public void audienceSettingKeepsTheTossFromStrangersOrFromFans() throws Exception {
		JsonObject me = register("阿伦", "M");
		JsonObject fan = register("小粉", "F");
		JsonObject stranger = register("小路", "F");
		ask(fan, "user_follow", "followee_id", String.valueOf(id(me)));
		NewMainPage main = openMain(me);
		main.findViewById(R.id.paozhaopian_maim_bg).performClick();
		UpLoadBgTransfer chooser = start(main, UpLoadBgTransfer.class);
		// Item 1 is the album; its result carries a file Uri for a 40x30 picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadowOf(chooser).getNextStartedActivityForResult();
		File picture = picture(40, 30);
		shadowOf(chooser).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The controller is kept rather than the activity, so chooseAudience can pause, stop,
		// restart and resume the edit screen around SetingsPhoto.
		ActivityController<EditPhotoAcitivity> editing = Robolectric.buildActivity(EditPhotoAcitivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup();
		SetingsPhoto settings = chooseAudience(editing, R.id.fans_see);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.fans_see_draw).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.all_see_draw).getVisibility());
		// The toss answer must name fans_receive; then the fan has the photo, and the stranger has
		// it neither in the inbox nor through photo_rolluser.
		int photo = tossEdited(editing.get(), me, R.string.fans_receive);
		assertTrue(inbox(fan).contains(photo));
		assertFalse(inbox(stranger).contains(photo));
		assertFalse(ask(stranger, "photo_rolluser", "user_id", String.valueOf(id(me))).getAsJsonObject("data")
				.has("photo"));
		// With taren_fenxiang_checkbox unchecked, the photo as the fan sees it ends up without
		// share_weixin_text; this is waited for, not asserted at once.
		waitFor("WeChat sharing turned off", () -> !albumPhoto(fan, me, photo).has("share_weixin_text"));

		// A second edit screen on the same picture file, for the all-but-fans toss.
		editing = Robolectric.buildActivity(EditPhotoAcitivity.class, new Intent().setData(Uri.fromFile(picture)))
				.setup();
		chooseAudience(editing, R.id.fans_no_see);
		int notForFans = tossEdited(editing.get(), me, R.string.no_to_fans_receive);
		assertFalse(inbox(fan).contains(notForFans));
		// The fan's shake for gender M answers rsp "0", so this toss does not reach the fan that
		// way either.
		assertEquals("0", ask(fan, "photo_pickup", "gender", "M").get("rsp").getAsString());
		assertTrue(inbox(stranger).contains(notForFans));
	}

	/** Picks the next toss's audience on SetingsPhoto, opened from the edit screen, and comes back. */
	private SetingsPhoto chooseAudience(ActivityController<EditPhotoAcitivity> editing, int audience) {
		editing.get().findViewById(R.id.to_setting).performClick();
		// The edit screen goes through pause and stop as if covered by SetingsPhoto, and through
		// restart and resume after left_button, as on a real return.
		editing.pause().stop();
		SetingsPhoto settings = start(editing.get(), SetingsPhoto.class);
		settings.findViewById(audience).performClick();
		((CheckBox) settings.findViewById(R.id.taren_fenxiang_checkbox)).setChecked(false);
		settings.findViewById(R.id.left_button).performClick();
		editing.restart().resume();
		// Returned so the caller can check the fans_see_draw and all_see_draw marks.
		return settings;
	}

	/** Tosses the edited photo, waits for the answer naming its audience and returns the photo's id. */
	private int tossEdited(EditPhotoAcitivity edit, JsonObject me, int audience) {
		edit.findViewById(R.id.ok_shake).performClick();
		TextView remind = (TextView) edit.findViewById(R.id.ok_remind);
		// Only requires the audience string somewhere in the answer, not the whole text.
		waitFor("toss answered", () -> remind.getText().toString().contains(edit.getString(audience)));
		// The album's first entry is returned as the id of the photo just tossed.
		return ask(me, "user_album", "since_id", "0", "num", "20").getAsJsonObject("data").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("id").getAsInt();
	}

	/** The server's daily limit: the toss is refused with its message and "again" goes away. */
	@Test
	public void tossOverTheDailyLimitShowsTheServersMessage() throws Exception {
		JsonObject me = register("小忙", "F");
		// Twenty tosses straight through the server reach the limit named in the toast, so the
		// app's next toss is refused.
		for (int i = 0; i < 20; i++) {
			toss(me, "random", 1);
		}
		openMain(me);
		File picture = picture(40, 30);
		EditPhotoAcitivity edit = Robolectric.buildActivity(EditPhotoAcitivity.class,
				new Intent().setData(Uri.fromFile(picture))).setup().get();
		edit.findViewById(R.id.ok_shake).performClick();
		waitFor("refused", () -> edit.findViewById(R.id.again).getVisibility() == View.GONE);
		// The main looper is idled so a toast posted to it is shown before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("今天的20次抛图机会已经用完了，明天再来吧"));
		// Thirty are asked for and exactly twenty come back: the refused toss added nothing.
		assertEquals(20, ask(me, "user_album", "since_id", "0", "num", "30").getAsJsonObject("data")
				.getAsJsonArray("list").size());
	}

	/** Without a mounted SD card the toss button, the camera and the upload all refuse. */
	@Test
	public void withoutSdCardNothingIsTossed() throws Exception {
		JsonObject me = register("小刚", "M");
		NewMainPage main = openMain(me);
		// The card is removed only after openMain, so it is the toss button's own check that
		// refuses.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.paozhaopian_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
		// No activity is started when the button refuses.
		assertNull(shadowOf(main).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.paozhaopian_maim_bg).performClick();
		Intent toss = shadowOf(main).getNextStartedActivity();
		UpLoadBgTransfer chooser = Robolectric.buildActivity(UpLoadBgTransfer.class, toss).setup().get();
		// The card stays mounted just long enough to start UpLoadBgTransfer, then is removed
		// before the camera item, so the chooser's check shows no_sd_car and finishes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chooser.getString(R.string.no_sd_car), ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
		assertNull(shadowOf(chooser).getNextStartedActivity());

		// The edit screen is built directly while the card is still removed; ok_shake must refuse
		// before uploading, leaving uping GONE and the album empty.
		File picture = picture(40, 30);
		EditPhotoAcitivity edit = Robolectric.buildActivity(EditPhotoAcitivity.class,
				new Intent().setData(Uri.fromFile(picture))).setup().get();
		edit.findViewById(R.id.ok_shake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, edit.findViewById(R.id.uping).getVisibility());
		assertEquals(0, ask(me, "user_album", "since_id", "0", "num", "20").getAsJsonObject("data")
				.getAsJsonArray("list").size());
	}

	/** The photo ids waiting in the account's follow feed (message_polling inbox). */
	static java.util.List<Integer> inbox(JsonObject account) {
		// Collects the id of each entry in data.inbox.list of message_polling; an empty list there
		// gives an empty result.
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		for (JsonElement e : ask(account, "message_polling").getAsJsonObject("data").getAsJsonObject("inbox")
				.getAsJsonArray("list")) {
			ids.add(e.getAsJsonObject().get("id").getAsInt());
		}
		return ids;
	}
}
