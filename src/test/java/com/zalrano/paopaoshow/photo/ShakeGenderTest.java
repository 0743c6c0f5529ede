/*
 * Checks the first tab's gender filter. The default is F; item 1 of the filter dialog stores M,
 * and while only a woman has photos the hint reports the failure. After a man tosses photos,
 * tapping the find button opens ShakePhoto with his photo in the photoResponse extra.
 */
package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.ShakePhoto;
import com.zalrano.paopaoshow.beans.ShakePhotoResponse;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/** The first tab's gender filter (right_button) and its "nothing found" branch. */
public class ShakeGenderTest extends PhotoTestBase {

	@Test
	public void filterPicksTheGenderAndEmptyPoolSaysSo() throws Exception {
		// At first only a woman has photos, so switching to M must find nothing.
		toss(register("小美", "F"), "random", 3);
		JsonObject me = register("大熊", "M");
		NewMainPage main = openMain(me);
		assertEquals("F", ApplicationSettings.getShakeGender());

		main.findViewById(R.id.right_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("M", ApplicationSettings.getShakeGender());
		TextView hint = (TextView) main.findViewById(R.id.tishi);
		waitFor("no photo of men", () -> main.getString(R.string.zhaozhaopian_shibai).equals(hint.getText().toString()));

		JsonObject boy = register("阿杰", "M");
		int photo = toss(boy, "random", 3);
		main.findViewById(R.id.xunzhaozhaopian_xuanzhuan).performClick();
		waitFor("ShakePhoto opened", () -> ShakePhoto.class.getName().equals(nextScreen(main)));
		// The started intent carries the ShakePhotoResponse; his are the only male photos, so both
		// the photo id and the owner id must be his.
		ShakePhotoResponse shown = (ShakePhotoResponse) shadowOf(main).getNextStartedActivity()
				.getSerializableExtra("photoResponse");
		assertEquals(photo, shown.getData().getId());
		assertEquals(id(boy), shown.getData().getUser().getId());
	}
}
