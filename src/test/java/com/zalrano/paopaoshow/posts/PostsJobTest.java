/*
 * Robolectric tests of posts. Threads and replies are created straight through the server with
 * post. The tests then drive PostThrown, PostDetails, PostFloor, IssueBaoba and BaoShareInput, and
 * check post_thread and post_userlist afterward. openPostsOf reaches another user's posts as the
 * app does: the author follows me, and the route runs from my fans list to the author's UserPage
 * and its baoba button. openThread opens one row's thread and waits until its comment button is
 * clickable. row builds an adapter view from a data position by adding the header count, so the
 * positions the tests pass to it count data rows only.
 */
package com.zalrano.paopaoshow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.BaoBaImageShow;
import com.zalrano.paopaoshow.activity.BaoShareInput;
import com.zalrano.paopaoshow.activity.IssueBaoba;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.activity.PostThrown;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;

/** A user's posts: profile -> baoba -> PostThrown -> PostDetails -> PostFloor, replies, report, delete. */
public class PostsJobTest extends AppTestBase {

	/** Writes a post as the app's IssueBaoba does (post_id "0" starts a thread); returns its id. */
	static int post(JsonObject a, int to, String title) throws Exception {
		// rsp "1" is asserted before the new post is looked up. A thread is row 0 of the author's
		// own list, and a reply is the last row of thread(to); after a head and one reply, the
		// reply is row 1.
		assertEquals("1", ask(a, "post_uploadmeta", "post_id", String.valueOf(to), "title", title).get("rsp").getAsString());
		JsonArray list = to == 0 ? userPosts(a, a) : thread(a, to);
		return list.get(to == 0 ? 0 : list.size() - 1).getAsJsonObject().get("id").getAsInt();
	}

	static JsonArray userPosts(JsonObject asker, JsonObject author) {
		return ask(asker, "post_userlist", "user_id", "" + id(author), "since_id", "0").getAsJsonObject("data")
				.getAsJsonArray("list");
	}

	static JsonArray thread(JsonObject asker, int postId) {
		// since_id "0" asks for the thread from its start.
		return ask(asker, "post_thread", "post_id", String.valueOf(postId), "since_id", "0").getAsJsonObject("data")
				.getAsJsonArray("list");
	}

	static JsonObject byTitle(JsonArray list, String title) {
		// Returns the first entry whose title matches, or null if none does; each entry needs a
		// title field.
		for (JsonElement e : list) {
			if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static View row(ListView list, int position) {
		// A null convertView makes getView build a fresh row; with one header, data position 0 is
		// adapter position 1.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static void write(Activity issue, String text) {
		((EditText) issue.findViewById(R.id.content)).setText(text);
		issue.findViewById(R.id.right_button).performClick();
		waitFor("post sent", issue::isFinishing);
	}

	/** me -> fans -> the author's profile -> baoba: the author's PostThrown with its posts loaded. */
	static PostThrown openPostsOf(JsonObject me, JsonObject author) throws Exception {
		// The author follows me so that the author appears in my fans list, the only route this
		// helper takes to the profile.
		ask(author, "user_follow", "followee_id", "" + id(me));
		NewMainPage main = openMeTab(me);
		UserList fans = open(main, R.id.fans_area, UserList.class);
		ListView list = (ListView) fans.findViewById(R.id.listview);
		waitFor("fans", () -> rowCount(list) > 0);
		int at = list.getHeaderViewsCount();
		// performItemClick gets the adapter position after the headers, and the same number as id.
		list.performItemClick(row(list, 0), at, at);
		UserPage profile = start(fans, UserPage.class);
		// Idled so UserPage's pending main-thread work runs before baoba is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		PostThrown posts = open(profile, R.id.baoba, PostThrown.class);
		ListView rows = (ListView) posts.findViewById(R.id.listview);
		waitFor("posts", () -> rowCount(rows) > 0);
		return posts;
	}

	static PostDetails openThread(PostThrown posts, int position) {
		ListView rows = (ListView) posts.findViewById(R.id.listview);
		row(rows, position).findViewById(R.id.item_top).performClick();
		PostDetails details = start(posts, PostDetails.class);
		View comment = details.findViewById(R.id.comment_rel);
		// comment_rel becoming clickable is taken as the thread having loaded.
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
		IssueBaoba issue = start(details, IssueBaoba.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted with 1000 blocks and 500 free just before the camera button, so
		// picking a picture is not refused for space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		issue.findViewById(R.id.camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the album
		Intent pick = shadowOf(issue).getNextStartedActivityForResult().intent;
		shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(64, 48))));
		// ok_photo confirms the picked picture before the text is written and sent.
		issue.findViewById(R.id.ok_photo).performClick();
		write(issue, "天真蓝");

		JsonObject floor = byTitle(thread(author, head), "天真蓝");
		// The 64x48 picture reaches the server with width 64, and its large thumbnail is served
		// from the local test server at 127.0.0.1.
		assertEquals(64, floor.get("width").getAsInt());
		assertTrue(floor.toString(), floor.get("thumb_url_b").getAsString().startsWith("http://127.0.0.1:"));

		// the picture opens large from the refreshed thread
		PostDetails again = Robolectric.buildActivity(PostDetails.class, details.getIntent()).setup().get();
		// A new PostDetails from the same intent loads the thread again; row 0 is the head and row
		// 1 this reply.
		waitFor("thread again", again.findViewById(R.id.comment_rel)::isClickable);
		ListView rows = (ListView) again.findViewById(R.id.listview);
		row(rows, 1).findViewById(R.id.image_show).performClick();
		Intent show = shadowOf(again).getNextStartedActivity();
		assertEquals(BaoBaImageShow.class.getName(), show.getComponent().getClassName());
		// BaoBaImageShow receives the reply's thumb_url_b as big_url.
		assertEquals(floor.get("thumb_url_b").getAsString(), show.getStringExtra("big_url"));
	}
	@Test
	public void myThreadsFloorIsAnsweredReportedTrimmedAndTheThreadDeleted() throws Exception {
		onWifi();
		JsonObject me = register("楼主二", "F");
		JsonObject guest = register("二楼", "M");
		int head = post(me, 0, "周末去哪玩");
		int floor = post(guest, head, "去爬山");
		// Six replies on the guest's floor, one more than the five shown in place.
		for (int i = 1; i <= 6; i++) {
			post(guest, floor, "回复" + i);
		}
		// My own posts are reached from the me tab, with no follow needed.
		PostThrown mine = open(openMeTab(me), R.id.baoba, PostThrown.class);
		ListView threads = (ListView) mine.findViewById(R.id.listview);
		waitFor("my posts", () -> rowCount(threads) > 0);
		PostDetails details = openThread(mine, 0);

		// a floor with more than five replies opens whole in PostFloor, where I answer it
		ListView rows = (ListView) details.findViewById(R.id.listview);
		View more = row(rows, 1).findViewById(R.id.comment_num);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		PostFloor floorPage = start(details, PostFloor.class);
		ListView replies = (ListView) floorPage.findViewById(R.id.listview);
		waitFor("floor", () -> replies.getAdapter() != null && replies.getAdapter().getCount() > 6);
		floorPage.findViewById(R.id.reply).performClick();
		write(start(floorPage, IssueBaoba.class), "一起去");
		// The answer lands in the floor's thread as the guest reads it.
		assertTrue(byTitle(thread(guest, floor), "一起去") != null);

		// as the thread's author I may remove a reply in the floor
		View reply6 = null;
		// Scans freshly built rows for the one whose comment1 contains 回复6, skipping rows without
		// comment1 and stopping at the first match.
		for (int i = 0; i < replies.getAdapter().getCount() && reply6 == null; i++) {
			View v = replies.getAdapter().getView(i, null, replies);
			TextView t = (TextView) v.findViewById(R.id.comment1);
			if (t != null && t.getText().toString().contains("回复6")) {
				reply6 = v;
			}
		}
		reply6.findViewById(R.id.delete_1).performClick();
		confirm();
		// Done once 回复6 is gone from the floor's thread on the server.
		waitFor("reply deleted", () -> byTitle(thread(guest, floor), "回复6") == null);

		// report from the thread's menu
		details.findViewById(R.id.right_button).performClick();
		// Item 1 of the thread menu is report; after confirming, the report_ok toast must show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();
		assertTrue(ShadowToast.showedToast(details.getString(R.string.report_ok)));

		// delete the whole thread from my list
		row(threads, 0).findViewById(R.id.delete).performClick();
		confirm();
		// The row leaves my list at once, before the server is checked.
		assertEquals(0, rowCount(threads));
		waitFor("thread deleted", () -> userPosts(guest, me).size() == 0);
	}
	@Test
	public void deletingOneOfMyTwoThreadsLeavesTheOtherListed() throws Exception {
		JsonObject me = register("两帖", "F");
		post(me, 0, "第一帖");
		post(me, 0, "第二帖");
		PostThrown mine = open(openMeTab(me), R.id.baoba, PostThrown.class);
		ListView threads = (ListView) mine.findViewById(R.id.listview);
		waitRows(threads, 2);
		// getChildAt indexes laid-out child views, so the header count skips to the first thread
		// row on screen.
		threads.getChildAt(threads.getHeaderViewsCount()).findViewById(R.id.delete).performClick();
		confirm();
		// the list lays its rows out again, reusing their views
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, rowCount(threads));
		waitFor("deleted on the server", () -> userPosts(me, me).size() == 1);
		TextView left = (TextView) threads.getChildAt(threads.getHeaderViewsCount()).findViewById(R.id.timeline_content);
		// The row left on screen must show the title the server still holds, so a reused view must
		// not keep the deleted thread's title.
		assertEquals(userPosts(me, me).get(0).getAsJsonObject().get("title").getAsString(), left.getText().toString());
	}

	@Test
	public void replyToAThreadDeletedMeanwhileStaysOpenForAnotherTry() throws Exception {
		JsonObject author = register("删帖人", "F");
		JsonObject me = register("迟到者", "M");
		int head = post(author, 0, "马上删");
		PostDetails details = openThread(openPostsOf(me, author), 0);
		details.findViewById(R.id.comment_rel).performClick();
		IssueBaoba issue = start(details, IssueBaoba.class);
		// The thread is deleted on the server after IssueBaoba has opened, so the reply targets a
		// thread that is gone.
		ask(author, "post_delete", "post_id", String.valueOf(head));

		((EditText) issue.findViewById(R.id.content)).setText("还在吗");
		issue.findViewById(R.id.right_button).performClick();
		View wait = issue.findViewById(R.id.wait);
		// The wait spinner shows right after sending and hides on the answer; the screen stays
		// open and keeps the typed text.
		assertEquals(View.VISIBLE, wait.getVisibility());
		waitFor("answer", () -> wait.getVisibility() == View.GONE);
		assertTrue(!issue.isFinishing());
		assertEquals("还在吗", ((EditText) issue.findViewById(R.id.content)).getText().toString());
	}

	/**
	 * Forwarding with a text. Nothing in the app reaches BaoShareInput today (PostDetails opens it
	 * only after a Weibo/QQ bind that no view starts), so it starts from the intent PostDetails
	 * builds for it.
	 */
	@Test
	public void forwardWithTextIsCountedUnlessTheAuthorForbidsIt() throws Exception {
		JsonObject author = register("作者", "F");
		JsonObject me = register("转发者", "M");
		int open = post(author, 0, "欢迎转发");
		// Written directly because post takes no flag; no_forward 1 marks it, and as the newest it
		// is row 0 of the author's list.
		ask(author, "post_uploadmeta", "post_id", "0", "title", "请勿转发", "no_forward", "1");
		int closed = userPosts(author, author).get(0).getAsJsonObject().get("id").getAsInt();
		openMeTab(me);

		BaoShareInput refused = share(closed);
		refused.findViewById(R.id.right_button).performClick();
		waitFor("refused", () -> ShadowToast.showedToast("作者设置了不允许转发"));
		assertTrue(!refused.isFinishing());

		BaoShareInput share = share(open);
		((EditText) share.findViewById(R.id.sayto)).setText("好帖");
		share.findViewById(R.id.right_button).performClick();
		waitFor("forwarded", share::isFinishing);
		assertTrue(ShadowToast.showedToast(share.getString(R.string.share_ok)));
		// The head row of the thread shows forward_count 1 after one forward.
		assertEquals(1, thread(me, open).get(0).getAsJsonObject().get("forward_count").getAsInt());
	}

	static BaoShareInput share(int postId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaoShareInput.class);
		// flag 1 and the post id as a string under photo_id are the extras given to BaoShareInput.
		intent.putExtra("flag", 1);
		intent.putExtra("photo_id", postId + "");
		return Robolectric.buildActivity(BaoShareInput.class, intent).setup().get();
	}
}
