package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PhotoComment;
import com.zalrano.paopaoshow.activity.ShakePhoto;

public class ShakePhotoTest extends PhotoTestBase {

	@Test
	public void shakeShowsAPhotoToLikeAndComment() throws Exception {
		JsonObject her = register("阿花", "F");
		int photo = toss(her, "random", 5);
		JsonObject me = register("小明", "M");
		addAccelerometer();
		NewMainPage main = openMainPage(me);

		shakePhone();
		waitFor("ShakePhoto opened", () -> ShakePhoto.class.getName().equals(nextScreen(main)));
		ShakePhoto shake = Robolectric.buildActivity(ShakePhoto.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(View.VISIBLE, shake.findViewById(R.id.next_photo).getVisibility());

		shake.findViewById(R.id.dianzan).performClick();
		assertEquals(shake.getString(R.string.yizan), ((TextView) shake.findViewById(R.id.dianzan)).getText().toString());
		shake.findViewById(R.id.pinglun).performClick();
		Intent c = shadowOf(shake).getNextStartedActivity();
		assertEquals(photo, c.getIntExtra("photo_id", 0));
		PhotoComment comment = Robolectric.buildActivity(PhotoComment.class, c).setup().get();
		((EditText) comment.findViewById(R.id.sayto)).setText("好看");
		comment.findViewById(R.id.right_button).performClick();
		assertTrue(comment.isFinishing());

		waitFor("like and comment stored", () -> {
			try {
				JsonObject p = albumPhoto(her, her, photo);
				return p.get("vote_good").getAsInt() == 1 && "1".equals(p.get("comment_count").getAsString());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
