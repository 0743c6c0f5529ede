package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.EditPhotoAcitivity;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UpLoadBgTransfer;
import com.zalrano.paopaoshow.utils.CameraUtil;

import kankan.wheel.widget.WheelView;

public class TossPhotoTest extends PhotoTestBase {

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void photoFromTheCameraIsTossedToStrangersAndFans() throws Exception {
		JsonObject me = register("摄影师", "M");
		JsonObject fan = register("粉丝", "F");
		JsonObject stranger = register("路人", "F");
		ask(fan, "user_follow", "followee_id", String.valueOf(userId(me)));
		NewMainPage main = openMainPage(me);

		main.findViewById(R.id.paozhaopian_maim_bg).performClick();
		UpLoadBgTransfer chooser = Robolectric.buildActivity(UpLoadBgTransfer.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
		Files.write(new File(CameraUtil.cameraUri.getPath()).toPath(), jpeg());
		shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
		EditPhotoAcitivity edit = Robolectric.buildActivity(EditPhotoAcitivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();

		edit.findViewById(R.id.time_text_bg).performClick();
		((WheelView) edit.findViewById(R.id.country)).setCurrentItem(6);
		edit.findViewById(R.id.time_ok).performClick();
		edit.findViewById(R.id.ok_shake).performClick();
		TextView remind = (TextView) edit.findViewById(R.id.ok_remind);
		waitFor("toss answered", () -> remind.getText().length() > 0);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_photo_2).getVisibility());

		JsonObject mine = ask(me, "user_album", "since_id", "0", "num", "20").getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(7, mine.get("expire").getAsInt());
		int photo = mine.get("id").getAsInt();
		assertEquals(photo, ask(stranger, "photo_pickup", "gender", "M").getAsJsonObject("data").get("id").getAsInt());
		assertTrue(inbox(fan).contains(photo));
	}

	/** The photo ids waiting in the account's follow feed (message_polling inbox). */
	static java.util.List<Integer> inbox(JsonObject account) {
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		for (JsonElement e : ask(account, "message_polling").getAsJsonObject("data").getAsJsonObject("inbox")
				.getAsJsonArray("list")) {
			ids.add(e.getAsJsonObject().get("id").getAsInt());
		}
		return ids;
	}
}
