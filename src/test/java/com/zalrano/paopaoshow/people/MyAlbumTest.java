/*
 * Tests the album screen reached from the me tab. It covers filtering photos by audience, replying
 * to and deleting comments on a photo, deleting selected photos, and opening the score and charm
 * rules. Photos and comments are set up through API calls, and the screen's effects are then
 * checked against the server through album and comments. Grid and list contents appear only after
 * loading, so each check on them waits.
 */
package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.CommentPost;
import com.zalrano.paopaoshow.activity.MyPhoto;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PhotoDetails;
import com.zalrano.paopaoshow.activity.WebActivity;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;

/** My album: the filter menu, a photo's comments (reply, delete), deleting photos; the rules page. */
public class MyAlbumTest extends PeopleTestBase {

	/**
	 * user_album is called with no data, so no filter is sent and every photo of the account is
	 * listed.
	 */
	private static JsonArray album(JsonObject account) throws Exception {
		return call(sid(account), "user_album", null).getAsJsonObject("data").getAsJsonArray("list");
	}

	/**
	 * Comments on one photo as the server lists them; the reply test expects the newest at index
	 * 0.
	 */
	private static JsonArray comments(JsonObject account, int photo) {
		return ask(account, "photo_commentlist", "photo_id", "" + photo).getAsJsonObject("data").getAsJsonArray("list");
	}

	@Test
	public void albumFilterCommentsReplyDeleteAndDeletePhotos() throws Exception {
		JsonObject me = register("小蓝", "F");
		JsonObject fan = register("阿花", "M");
		// The two photos go to different audiences, so each filter has exactly one photo to show.
		int forAll = toss(me, "random", 5);
		int forFans = toss(me, "fans", 5);
		// The fan's comment gives the photo a row to reply to and later to delete.
		call(sid(fan), "photo_comment", data("photo_id", "" + forAll, "content", "好看"));
		NewMainPage page = openMain(me);
		meTab(page).findViewById(R.id.simi_zhaopian).performClick();
		MyPhoto album = start(page, MyPhoto.class);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		waitRunning("photos for everyone", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		album.findViewById(R.id.title).performClick();
		// The title opens a PopupWindow, which is taken from the application shadow because it is
		// not a dialog.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.head_list);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // 只抛给粉丝的照片
		waitRunning("photos for fans", () -> grid.getAdapter().getCount() == 1
				&& ((PhotoGoodCommentItem.Photo) grid.getAdapter().getItem(0)).getId() == forFans);
		album.findViewById(R.id.title).performClick();
		// Item 0 returns the filter to photos for everyone.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		waitRunning("photos for everyone again", () -> grid.getAdapter().getCount() == 1
				&& ((PhotoGoodCommentItem.Photo) grid.getAdapter().getItem(0)).getId() == forAll);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Peeked without consuming so start can launch the details screen.
		Intent detailsIntent = shadowOf(album).peekNextStartedActivity();
		PhotoDetails details = start(album, PhotoDetails.class);
		ListView list = (ListView) details.findViewById(R.id.listview);
		// One row beyond the headers: the fan's comment.
		waitFor("comments", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(dialog()).clickOnItem(0); // 回复
		Intent replyIntent = shadowOf(details).peekNextStartedActivity();
		CommentPost reply = start(details, CommentPost.class);
		((EditText) reply.findViewById(R.id.sayto)).setText("谢谢");
		reply.findViewById(R.id.right_button).performClick();
		assertTrue(reply.isFinishing());
		shadowOf(details).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		// The reply is added to the list straight from the returned result, before the server has
		// been checked.
		assertEquals(row + 2, list.getAdapter().getCount());
		waitFor("reply stored", () -> comments(me, forAll).size() == 2);
		JsonObject stored = comments(me, forAll).get(0).getAsJsonObject();
		assertEquals("谢谢", stored.get("content").getAsString());

		int his = row + 1; // the reply went on top
		list.performItemClick(list.getAdapter().getView(his, null, list), his, his);
		// Entry 1 of a fan's comment menu deletes it; entry 0 was used to reply.
		shadowOf(dialog()).clickOnItem(1); // 删除
		waitFor("comment deleted", () -> comments(me, forAll).size() == 1);
		// The remaining comment is my reply, so the fan's comment was the one removed.
		assertEquals("谢谢", comments(me, forAll).get(0).getAsJsonObject().get("content").getAsString());

		// Details is finished to return to the album before photos are selected.
		details.finish();
		album.findViewById(R.id.right_button).performClick(); // 选择
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		album.findViewById(R.id.delete).performClick();
		// The toast reports the number deleted, which is 1 here.
		waitFor("photo deleted", () -> ShadowToast.showedToast("已删除1张照片"));
		assertEquals(0, grid.getAdapter().getCount());
		// The server keeps the fans-only photo, since only the photo for everyone was selected.
		assertEquals(1, album(me).size());
	}

	@Test
	public void deletingNeedsASelectionAndMyOwnCommentOffersOnlyDelete() throws Exception {
		JsonObject me = register("小银", "F");
		int photo = toss(me, "random", 5);
		call(sid(me), "photo_comment", data("photo_id", "" + photo, "content", "自己评"));
		NewMainPage page = openMain(me);
		meTab(page).findViewById(R.id.simi_zhaopian).performClick();
		MyPhoto album = start(page, MyPhoto.class);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		waitRunning("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		album.findViewById(R.id.right_button).performClick(); // 选择
		album.findViewById(R.id.delete).performClick();
		// Deleting with nothing chosen only asks for a choice, and the server still has the photo.
		waitFor("asked to choose", () -> ShadowToast.showedToast("请先选择照片"));
		assertEquals(1, album(me).size());
		// The same button that started selection now cancels it.
		album.findViewById(R.id.right_button).performClick(); // 取消

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PhotoDetails details = start(album, PhotoDetails.class);
		ListView list = (ListView) details.findViewById(R.id.listview);
		waitFor("comments", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// My own comment's menu has a single entry, so entry 0 is delete rather than reply.
		assertEquals(1, dialog().getListView().getAdapter().getCount());
		shadowOf(dialog()).clickOnItem(0); // 删除
		waitFor("own comment deleted", () -> comments(me, photo).size() == 0);
	}

	/** With the network down the album stays empty, and choosing can still be cancelled. */
	@Test
	public void choosingBeforeTheAlbumLoadedCanBeCancelled() throws Exception {
		NewMainPage page = openMain(register("小铜", "F"));
		// The network goes down after the main page opens and before the album loads.
		networkDown();
		meTab(page).findViewById(R.id.simi_zhaopian).performClick();
		MyPhoto album = start(page, MyPhoto.class);
		// Lets the failed load settle before selection starts.
		tasksDone();
		album.findViewById(R.id.right_button).performClick(); // 选择
		album.findViewById(R.id.right_button).performClick(); // 取消
		// Cancelling hides the bottom bar even though no photo was loaded.
		assertEquals(View.GONE, album.findViewById(R.id.bottom_bar).getVisibility());
	}

	@Test
	public void scoreAndCharmRulesPage() throws Exception {
		NewMainPage page = openMain(register("小金", "F"));
		View mine = meTab(page);
		// Both areas open the rules screen; only the start of the URL, up to the t parameter, is
		// compared.
		for (int area : new int[] { R.id.score_area, R.id.charm_area }) {
			mine.findViewById(area).performClick();
			WebActivity rules = start(page, WebActivity.class);
			WebView web = (WebView) rules.findViewById(R.id.webview);
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.app.example/faq_a.html?t="));
		}
	}
}
