/*
 * Tests the first-profile screen that a first login leads to. The nickname is changed through
 * ChangeInfo; the picture comes from a chooser dialog whose item 1 is the gallery and item 0 the
 * camera, with UpAvatar cropping and handing its result back; then a gender is picked and saving
 * opens the main page. The stored profile is read back with user_home, polled until the gender
 * shows. The second test checks that a blank nickname is not sent and that unticked terms block
 * saving, leaving the login marked as new.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.photo.PhotoTestBase;

public class UpLoadUserInfoTest extends AppTestBase {

	@Test
	public void firstProfileSetsNicknameAvatarAndOpensMainPage() throws Exception {
		// a first QQ login lands here
		assertEquals(UpLoadUserInfo.class.getName(), LoginTest.signIn(R.id.qq_login));
		// The controller is kept so this same activity can later be paused, resumed and recreated.
		ActivityController<UpLoadUserInfo> controller = Robolectric.buildActivity(UpLoadUserInfo.class).setup();
		UpLoadUserInfo screen = controller.get();

		// nickname: ChangeInfo
		screen.findViewById(R.id.nickname).performClick();
		ChangeInfo change = start(screen, ChangeInfo.class);
		((EditText) change.findViewById(R.id.info)).setText("小新");
		change.findViewById(R.id.right_button).performClick();
		// ChangeInfo finishing is taken as the sign that the nickname was saved.
		waitFor("nickname saved", change::isFinishing);
		// Pausing then resuming runs the screen's resume step, after which the new nickname must
		// be shown.
		controller.pause().resume();
		assertEquals("小新", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());

		// picture: the gallery answers with an image file, UpAvatar crops and uploads it
		screen.findViewById(R.id.up_image_area).performClick();
		// Item 1 of the picture dialog must start an ACTION_PICK request, as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning the picked file with RESULT_OK makes the screen start its crop request, which
		// is taken next.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(300, 200))));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// UpAvatar is built from the crop intent the screen started, so it gets the same extras.
		UpAvatar avatar = Robolectric.buildActivity(UpAvatar.class, crop.intent).setup().get();
		avatar.findViewById(R.id.gl_modify_avatar_save).performClick();
		waitFor("avatar uploaded", avatar::isFinishing);
		// UpAvatar's own result code and intent are handed back to the screen; a drawable on the
		// image view afterwards shows the avatar was applied.
		shadowOf(screen).receiveResult(crop.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
		assertNotNull(((ImageView) screen.findViewById(R.id.up_image_area)).getDrawable());

		// a camera picture survives the screen being recreated while the camera is open
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers PhotoTestBase's MediaStoreProvider under the media store authority so the
		// camera path has a provider to write to.
		Robolectric.setupContentProvider(PhotoTestBase.MediaStoreProvider.class, MediaStore.AUTHORITY);
		screen.findViewById(R.id.up_image_area).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// the camera writes to the file the screen named (the media store stand-in drops the extra)
		String named = ReflectionHelpers.getStaticField(UpLoadUserInfo.class, "localTempImageFileName");
		Files.write(new File(UpLoadUserInfo.FILE_PIC_SCREENSHOT, named).toPath(), jpeg(300, 200));
		// recreate destroys and rebuilds the activity, as when it is reclaimed while the camera is
		// open; the camera result then goes to the new instance.
		screen = controller.recreate().get();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop request started after the camera result carries the capture's path in "path",
		// and that file must still exist.
		assertTrue("the capture is kept",
				new File(shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("path")).exists());

		// gender, then save
		screen.findViewById(R.id.gender_t).performClick();
		// Item 1 of the gender dialog, which must be stored as "F".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		screen.findViewById(R.id.right_button).performClick();
		assertEquals(NewMainPage.class.getName(), nextScreen(screen));
		assertTrue(screen.isFinishing());

		MApplication app = MApplication.getInstance();
		JsonObject q = new JsonObject();
		q.addProperty("user_id", app.getMyUserID());
		// The save is awaited by polling user_home until gender reads "F"; only then are nickname
		// and avatar compared.
		waitFor("profile stored", () -> "F".equals(home(app.getSid(), q).get("gender").getAsString()));
		JsonObject me = home(app.getSid(), q);
		assertEquals("小新", me.get("nickname").getAsString());
		assertEquals(app.getMyUser().getAvatar(), me.get("avatar").getAsString());
		// A default avatar here would mean the uploaded picture never reached the server.
		assertTrue(!me.get("avatar").getAsString().endsWith("default_avatar.png"));
	}

	@Test
	public void blankNicknameAndUncheckedTermsAreRefused() {
		LoginTest.signIn(R.id.qq_login);
		UpLoadUserInfo screen = Robolectric.buildActivity(UpLoadUserInfo.class).setup().get();
		screen.findViewById(R.id.nickname).performClick();
		ChangeInfo change = start(screen, ChangeInfo.class);
		((EditText) change.findViewById(R.id.info)).setText("  ");
		change.findViewById(R.id.right_button).performClick();
		// Running the main looper lets any posted work finish before asserting that nothing
		// happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(change.isFinishing());
		assertNull(ShadowDialog.getLatestDialog()); // no "submitting" wait: nothing was sent

		screen.findViewById(R.id.agree).performClick();
		screen.findViewById(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.agree_remind), ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(screen));
		// is_new still "true" shows the first login was not completed.
		assertEquals("true", MApplication.getInstance().getLoginResponse().getData().getIs_new());
	}

	/**
	 * Wraps call so it can be used inside the waitFor lambda without a checked exception; returns
	 * only the "data" object.
	 */
	private static JsonObject home(String sid, JsonObject q) {
		try {
			return call(sid, "user_home", q).getAsJsonObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
