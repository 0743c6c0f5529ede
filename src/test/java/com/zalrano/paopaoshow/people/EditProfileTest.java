/*
 * Drives the profile editor and the background picker of the me tab, checking each change both on
 * screen and in the account data read back through home. Each editing step opens a screen with
 * start, types or taps in it, then waits for the stored value. Image steps feed a generated
 * picture through pick and hand the child screen's result back to its parent with receiveResult.
 */
package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.ChangeInfo;
import com.zalrano.paopaoshow.activity.EditUserInfo;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.SetBackground;
import com.zalrano.paopaoshow.activity.UpAvatar;
import com.zalrano.paopaoshow.activity.UpLoadBgTransfer;

/** Editing my profile (nickname, signature, birthday, avatar) and setting my profile background. */
public class EditProfileTest extends PeopleTestBase {

	@Test
	public void editNicknameSignatureBirthdayAndAvatar() throws Exception {
		JsonObject me = register("小紫", "F");
		// The avatar before the upload, compared afterwards to show that a new one was stored.
		String oldAvatar = home(me, "avatar");
		NewMainPage page = openMain(me);
		meTab(page).findViewById(R.id.edit_user_info).performClick();
		EditUserInfo edit = start(page, EditUserInfo.class);

		edit.findViewById(R.id.nickname_rel).performClick();
		ChangeInfo nick = start(edit, ChangeInfo.class);
		((EditText) nick.findViewById(R.id.info)).setText("紫霞");
		nick.findViewById(R.id.right_button).performClick();
		// Requires both the screen finishing and the success toast, so a finish without the toast
		// keeps waiting.
		waitFor("nickname saved", () -> nick.isFinishing() && ShadowToast.showedToast("修改成功"));
		assertEquals("紫霞", home(me, "nickname"));

		edit.findViewById(R.id.sign_rel).performClick();
		ChangeInfo sign = start(edit, ChangeInfo.class);
		((EditText) sign.findViewById(R.id.info)).setText("今天也要开心");
		sign.findViewById(R.id.right_button).performClick();
		waitFor("signature saved", () -> "今天也要开心".equals(home(me, "signature")));

		edit.findViewById(R.id.birthday_rel).performClick();
		// The birthday row opens a DatePickerDialog in place rather than a new screen.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May, and the text shown is 1995-5-20 with
		// no zero padding.
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained so that posted UI updates have run before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-5-20", ((TextView) edit.findViewById(R.id.birthday)).getText().toString());
		waitFor("birthday saved", () -> "1995-5-20".equals(home(me, "birthdate")));

		edit.findViewById(R.id.avatar_item).performClick();
		shadowOf(dialog()).clickOnItem(1); // 从相册选择
		pick(edit, picture(300, 200));
		// Peeked rather than consumed, so start can still launch UpAvatar and the intent can serve
		// as the request for receiveResult.
		Intent upIntent = shadowOf(edit).peekNextStartedActivity();
		UpAvatar up = start(edit, UpAvatar.class);
		up.findViewById(R.id.gl_modify_avatar_save).performClick();
		waitFor("avatar uploaded", () -> up.isFinishing());
		assertNotEquals(oldAvatar, home(me, "avatar"));
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		// The result is delivered to the editor by hand, using the status and data UpAvatar set
		// when it finished.
		shadowOf(edit).receiveResult(upIntent, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		// Once the result is handled, the avatar view is expected to hold a BitmapDrawable.
		assertTrue(((ImageView) edit.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void changeAvatarFromMyProfile() throws Exception {
		JsonObject me = register("小棕", "F");
		String oldAvatar = home(me, "avatar");
		NewMainPage page = openMain(me);
		meTab(page).findViewById(R.id.avatar_mian).performClick();
		shadowOf(dialog()).clickOnItem(1); // 从相册选择
		File chosen = picture(300, 200);
		pick(page, chosen);
		Intent upIntent = shadowOf(page).peekNextStartedActivity();
		// The picked file's absolute path is what UpAvatar receives in its path extra.
		assertEquals(chosen.getAbsolutePath(), upIntent.getStringExtra("path"));
		UpAvatar up = start(page, UpAvatar.class);
		up.findViewById(R.id.gl_modify_avatar_save).performClick();
		waitFor("avatar uploaded", () -> up.isFinishing());
		String newAvatar = home(me, "avatar");
		assertNotEquals(oldAvatar, newAvatar);
		// The signed-in user held by MApplication must carry the same avatar as the server.
		assertEquals(newAvatar, MApplication.getInstance().getMyUser().getAvatar());
	}

	@Test
	public void setPresetBackgroundThenOwnCroppedPicture() throws Exception {
		JsonObject me = register("小橙", "F");
		NewMainPage page = openMain(me);
		SetBackground set = openSetBackground(page);
		GridView grid = (GridView) set.findViewById(R.id.gridview);
		// Position 2 is the third preset, and the stored bg value is 3, so presets are stored
		// counting from 1.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		// Choosing a preset finishes the picker at once, before the save is seen.
		assertTrue(set.isFinishing());
		waitFor("preset saved", () -> "3".equals(home(me, "bg")));
		page.findViewById(R.id.faxian_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View mine = meTab(page);
		// getCreatedFromResId confirms the drawable came from bg_3, the resource matching the
		// stored value 3.
		waitFor("preset shown", () -> shadowOf(((ImageView) mine.findViewById(R.id.user_background)).getDrawable())
				.getCreatedFromResId() == R.drawable.bg_3);

		SetBackground own = openSetBackground(page);
		own.findViewById(R.id.to_photo_album).performClick();
		// Kept as the request intent so the transfer's result can be delivered back to the picker.
		Intent toAlbum = shadowOf(own).peekNextStartedActivity();
		UpLoadBgTransfer transfer = start(own, UpLoadBgTransfer.class);
		pick(transfer, picture(300, 200));
		// Picking a picture finishes the transfer screen right away.
		assertTrue(transfer.isFinishing());
		shadowOf(own).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(transfer).getResultIntent());
		// The preview appears only after the picked picture comes back, and up_ok then uploads it.
		assertEquals(View.VISIBLE, own.findViewById(R.id.preview_relativelayout).getVisibility());
		own.findViewById(R.id.up_ok).performClick();
		waitFor("own picture uploaded", () -> own.isFinishing());
		// A custom background is stored as a URL, unlike a preset's number.
		assertTrue(home(me, "bg").startsWith("http"));
	}

	/** Me tab -> tap the background -> "set background". */
	private static SetBackground openSetBackground(NewMainPage page) {
		meTab(page).findViewById(R.id.user_background).performClick();
		shadowOf(dialog()).clickOnItem(0);
		return start(page, SetBackground.class);
	}

	@Test
	public void blankNicknameIsRefusedButBlankSignatureIsSaved() throws Exception {
		JsonObject me = register("小粉", "F");
		// A signature is set first so that clearing it later is a real change.
		call(sid(me), "user_setinfo", data("signature", "旧签名"));
		NewMainPage page = openMain(me);
		meTab(page).findViewById(R.id.edit_user_info).performClick();
		EditUserInfo edit = start(page, EditUserInfo.class);

		edit.findViewById(R.id.nickname_rel).performClick();
		ChangeInfo nick = start(edit, ChangeInfo.class);
		((EditText) nick.findViewById(R.id.info)).setText("  ");
		nick.findViewById(R.id.right_button).performClick();
		// Drained so that any save or finish posted by the click would have run before the checks
		// that nothing happened.
		shadowOf(Looper.getMainLooper()).idle();
		// A nickname of two spaces keeps the screen open and leaves the old nickname stored.
		assertFalse(nick.isFinishing());
		assertEquals("小粉", home(me, "nickname"));

		edit.findViewById(R.id.sign_rel).performClick();
		ChangeInfo sign = start(edit, ChangeInfo.class);
		((EditText) sign.findViewById(R.id.info)).setText("");
		sign.findViewById(R.id.right_button).performClick();
		// An empty signature is accepted and finishes the screen at once.
		assertTrue(sign.isFinishing());
		waitFor("signature cleared", () -> "".equals(home(me, "signature")));
	}
}
