package com.zalrano.paopaoshow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.BaoBaImageShow;
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.activity.PostThrown;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.settings.SettingsJobsTest;

/** A user's posts: profile -> baoba -> PostThrown -> PostDetails -> PostFloor, replies, report, delete. */
public class PostsJobTest extends AppTestBase {

	/** A Wi-Fi connection whose type name is set (the app tells networks apart by that name). */
	static void onWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Field name = NetworkInfo.class.getDeclaredField("mTypeName");
		name.setAccessible(true);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			name.set(info, info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	static String sid(JsonObject a) {
		return a.get("sid").getAsString();
	}

	static String id(JsonObject a) {
		return a.getAsJsonObject("user").get("id").getAsString();
	}

	/** Writes a post as the app's IssueBaoba does (post_id "0" starts a thread); returns its id. */
	static int post(JsonObject a, int to, String title) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("post_id", String.valueOf(to));
		d.addProperty("title", title);
		assertEquals("1", call(sid(a), "post_uploadmeta", d).get("rsp").getAsString());
		JsonArray list = to == 0 ? userPosts(a, a) : thread(a, to);
		return list.get(to == 0 ? 0 : list.size() - 1).getAsJsonObject().get("id").getAsInt();
	}

	static JsonArray userPosts(JsonObject asker, JsonObject author) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("user_id", id(author));
		d.addProperty("since_id", "0");
		return call(sid(asker), "post_userlist", d).getAsJsonObject("data").getAsJsonArray("list");
	}

	static JsonArray thread(JsonObject asker, int postId) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("post_id", String.valueOf(postId));
		d.addProperty("since_id", "0");
		return call(sid(asker), "post_thread", d).getAsJsonObject("data").getAsJsonArray("list");
	}

	static JsonObject byTitle(JsonArray list, String title) {
		for (JsonElement e : list) {
			if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static void write(Activity issue, String text) {
		((EditText) issue.findViewById(R.id.content)).setText(text);
		issue.findViewById(R.id.right_button).performClick();
		waitFor("post sent", issue::isFinishing);
	}

	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** me -> fans -> the author's profile -> baoba: the author's PostThrown with its posts loaded. */
	static PostThrown openPostsOf(JsonObject me, JsonObject author) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("followee_id", id(me));
		call(sid(author), "user_follow", d);
		NewMainPage main = SettingsJobsTest.openMeTab(me);
		UserList fans = SettingsJobsTest.open(main, R.id.fans_area, UserList.class);
		ListView list = (ListView) fans.findViewById(R.id.listview);
		waitFor("fans", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		int at = list.getHeaderViewsCount();
		list.performItemClick(row(list, 0), at, at);
		UserPage profile = SettingsJobsTest.start(fans, UserPage.class);
		shadowOf(Looper.getMainLooper()).idle();
		PostThrown posts = SettingsJobsTest.open(profile, R.id.baoba, PostThrown.class);
		ListView rows = (ListView) posts.findViewById(R.id.listview);
		waitFor("posts", () -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		return posts;
	}

	static PostDetails openThread(PostThrown posts, int position) {
		ListView rows = (ListView) posts.findViewById(R.id.listview);
		row(rows, position).findViewById(R.id.item_top).performClick();
		PostDetails details = SettingsJobsTest.start(posts, PostDetails.class);
		View comment = details.findViewById(R.id.comment_rel);
		waitFor("thread", comment::isClickable);
		return details;
	}

	@Test
	public void anotherUsersThreadGetsAReplyWithAPictureThatOpensLarge() throws Exception {
		onWifi();
		JsonObject author = register("楼主", "F");
		JsonObject me = register("看客", "M");
		int head = post(author, 0, "今天天气真好");
		PostDetails details = openThread(openPostsOf(me, author), 0);

		details.findViewById(R.id.comment_rel).performClick();
		IssueBaoba issue = SettingsJobsTest.start(details, IssueBaoba.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		issue.findViewById(R.id.camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the album
		Intent pick = shadowOf(issue).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("sky", ".png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		issue.findViewById(R.id.ok_photo).performClick();
		write(issue, "天真蓝");

		JsonObject floor = byTitle(thread(author, head), "天真蓝");
		assertEquals(64, floor.get("width").getAsInt());
		assertTrue(floor.toString(), floor.get("thumb_url_b").getAsString().startsWith("http://127.0.0.1:"));

		// the picture opens large from the refreshed thread
		PostDetails again = Robolectric.buildActivity(PostDetails.class, details.getIntent()).setup().get();
		waitFor("thread again", again.findViewById(R.id.comment_rel)::isClickable);
		ListView rows = (ListView) again.findViewById(R.id.listview);
		row(rows, 1).findViewById(R.id.image_show).performClick();
		Intent show = shadowOf(again).getNextStartedActivity();
		assertEquals(BaoBaImageShow.class.getName(), show.getComponent().getClassName());
		assertEquals(floor.get("thumb_url_b").getAsString(), show.getStringExtra("big_url"));
	}
}
