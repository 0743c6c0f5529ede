/*
 * Exercises ShakePhoto, reached by a shake or by the find button: like, comment, WeChat share,
 * report, next photo, the owner's page and the logged view time, each checked on the server.
 * currentPhoto reads the shown photo by tapping the comment button and taking photo_id from the
 * intent that tap starts, which also consumes that intent. The second test maps photo ids to
 * owners because the order in which the two photos arrive is not fixed.
 */
package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PhotoComment;
import com.zalrano.paopaoshow.activity.ShakePhoto;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.wxapi.WXEntryActivity;

public class ShakePhotoTest extends PhotoTestBase {

	@Test
	public void shakeShowsAPhotoToLikeAndComment() throws Exception {
		JsonObject her = register("阿花", "F");
		allowShare(her);
		int photo = toss(her, "random", 1);
		JsonObject me = register("小明", "M");
		// The accelerometer is added before openMain so the main page's listener finds it;
		// shakePhone then sends a reading large enough to start a search.
		addAccelerometer();
		NewMainPage main = openMain(me);

		shakePhone();
		ShakePhoto shake = openShakePhoto(main);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.next_photo).getVisibility());

		shake.findViewById(R.id.dianzan).performClick();
		// The like label changes to yizan at once, before any server answer is checked.
		assertEquals(shake.getString(R.string.yizan), ((TextView) shake.findViewById(R.id.dianzan)).getText().toString());
		shake.findViewById(R.id.pinglun).performClick();
		Intent c = shadowOf(shake).getNextStartedActivity();
		assertEquals(photo, c.getIntExtra("photo_id", 0));
		PhotoComment comment = Robolectric.buildActivity(PhotoComment.class, c).setup().get();
		((EditText) comment.findViewById(R.id.sayto)).setText("  ");
		comment.findViewById(R.id.right_button).performClick();
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.sayto)).setText("好看");
		comment.findViewById(R.id.right_button).performClick();
		assertTrue(comment.isFinishing());

		waitFor("like and comment stored", () -> {
			// She reads her own album: one like, and comment_count as the string "1".
			JsonObject p = albumPhoto(her, her, photo);
			return p.get("vote_good").getAsInt() == 1 && "1".equals(p.get("comment_count").getAsString());
		});
		TextView name = (TextView) shake.findViewById(R.id.user_name);
		// user_name shows the owner's nickname only after the display time is over.
		waitFor("display time over", () -> nickname(her).equals(name.getText().toString()));

		// a shake without network shows no photo, and so no share panel or owner's page
		shake.findViewById(R.id.fenxiang).performClick();
		// The share panel is opened while online; after a failed next photo the WeChat hint is
		// GONE and the owner's page button starts nothing.
		networkDown();
		shake.findViewById(R.id.next_photo).performClick();
		TextView pointing = (TextView) shake.findViewById(R.id.pointing);
		waitFor("no photo said", () -> shake.getString(R.string.shake_notice_no).equals(pointing.getText().toString()));
		assertEquals(View.GONE, shake.findViewById(R.id.fenxiang_weixin_tishi).getVisibility());
		shake.findViewById(R.id.right_button2).performClick();
		assertNull(shadowOf(shake).getNextStartedActivity());
	}

	/** Share (WeChat stand-in, then user_charm), report, next photo, the view-time log, the owner's page. */
	@Test
	public void shareReportNextViewTimeAndOwnerPage() throws Exception {
		JsonObject first = register("大伟", "M");
		JsonObject second = register("阿强", "M");
		allowShare(first);
		allowShare(second);
		// The map is keyed by photo id, so whichever photo shows first tells which owner is
		// "owner" and which is "other".
		Map<Integer, JsonObject> owners = new HashMap<>();
		owners.put(toss(first, "random", 1), first);
		owners.put(toss(second, "random", 1), second);
		JsonObject me = register("小丽", "F");
		NewMainPage main = openMain(me);
		main.findViewById(R.id.xunzhaozhaopian_xuanzhuan).performClick();
		ShakePhoto shake = openShakePhoto(main);
		JsonObject owner = owners.get(currentPhoto(shake));
		JsonObject other = owner == first ? second : first;

		shake.findViewById(R.id.fenxiang).performClick();
		shake.findViewById(R.id.fenxiang_wx_pyq).performClick();
		Intent wx = shadowOf(shake).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		Intent resp = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "share_wx_resp".equals(i.getAction())).findFirst().get();
		// The broadcast's wx_resp extra must be ERR_OK, with -1 if it is missing, before charm is
		// counted.
		assertEquals(BaseResp.ErrCode.ERR_OK, resp.getIntExtra("wx_resp", -1));
		waitFor("share counted for the owner", () -> charm(me, owner) == 1);

		shake.findViewById(R.id.right_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Each owner tossed one photo, so after the report photo_rolluser has no "photo" left for
		// me.
		waitFor("report stored", () -> !ask(me, "photo_rolluser", "user_id", String.valueOf(id(owner)))
				.getAsJsonObject("data").has("photo"));

		shake.findViewById(R.id.next_photo).performClick();
		// The next photo must belong to the other owner; currentPhoto runs on each check and
		// consumes the comment intent each time.
		waitFor("next photo shown", () -> shake.findViewById(R.id.next_photo).getVisibility() == View.VISIBLE
				&& owners.get(currentPhoto(shake)) == other);
		TextView name = (TextView) shake.findViewById(R.id.user_name);
		waitFor("display time over", () -> nickname(other).equals(name.getText().toString()));

		shake.findViewById(R.id.right_button2).performClick();
		Intent page = shadowOf(shake).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), page.getComponent().getClassName());
		assertEquals(id(other), ((User) page.getSerializableExtra(Constants.USER_KEY)).getId());

		// After left_button, the time spent on the other owner's photo must appear as views above
		// 0 in his album.
		shake.findViewById(R.id.left_button).performClick();
		// Finds the photo id whose owner is "other" by searching the map's values.
		int seen = owners.entrySet().stream().filter(e -> e.getValue() == other).findFirst().get().getKey();
		waitFor("view time logged", () -> albumPhoto(me, other, seen).get("views").getAsInt() > 0);
	}

	/** The photo ShakePhoto shows now, as its comment button hands it on. */
	private static int currentPhoto(ShakePhoto shake) {
		shake.findViewById(R.id.pinglun).performClick();
		// Returns 0 if the started intent has no photo_id.
		return shadowOf(shake).getNextStartedActivity().getIntExtra("photo_id", 0);
	}
}
