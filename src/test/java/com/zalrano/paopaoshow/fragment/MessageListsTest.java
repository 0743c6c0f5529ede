/*
 * Drives the messages tab of the main page under Robolectric. One helper switches the tab to its
 * comments or likes list, and another taps the first row of a given type and picks a menu entry.
 * The two tests first set up photos, comments, a post and a reply through server calls, then run
 * these helpers. Each test checks the intent the menu entry starts, and where a screen is started,
 * that it loads the expected rows.
 */
package com.zalrano.paopaoshow.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.PhotoDetails;
import com.zalrano.paopaoshow.activity.PostDetails;
import com.zalrano.paopaoshow.activity.PostFloor;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PostThreadResponse.PostThreadItem;
import com.zalrano.paopaoshow.beans.PostTimeLineResponse.PostTimeItem;

/** The comments and likes lists of the messages tab open the photo or the post a row names. */
public class MessageListsTest extends AppTestBase {

	/** The messages tab switched to the list of the given area (comments or likes). */
	static ListView openList(NewMainPage main, int area, Class<? extends Fragment> cls, int listId) {
		// Each click is followed by idling the main looper so posted fragment transactions run
		// before the next lookup; otherwise the fragment or its view may not exist yet.
		main.findViewById(R.id.xiaoxi_main_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment(main, XiaoxiFragment.class).getView().findViewById(area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) fragment(main, cls).getView().findViewById(listId);
	}

	/** Taps the row of the given type, then the menu entry; returns the screen it opens (left to start). */
	static Intent openFromMenu(NewMainPage main, ListView list, String type, int entry) {
		// Starts after the header views so each item read is one of the list's own data rows; only
		// the first row whose type matches is used.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (type.equals(((PhotoGoodCommentItem) list.getAdapter().getItem(i)).getType())) {
				shadowOf(list).performItemClick(i);
				shadowOf(dialog()).clickOnItem(entry);
				// peekNextStartedActivity leaves the intent queued, so callers either drain it
				// with getNextStartedActivity or leave it for start to launch.
				return shadowOf(main).peekNextStartedActivity();
			}
		}
		// Reached when no data row has the type, for instance when the list holds only other kinds
		// of row.
		throw new AssertionError("no row of type " + type);
	}

	@Test
	public void commentRowsOpenThePhotoAndThePost() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int photo = toss(me, "random", 60);
		ask(her, "photo_comment", "photo_id", "" + photo, "content", "真好看");
		ask(me, "post_uploadmeta", "post_id", "0", "title", "今天天气真好");
		// The thread id is read back as the first entry of my post list, since the upload call's
		// reply is not used.
		int thread = ask(me, "post_userlist", "user_id", "" + id(me), "since_id", "0").getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
		ask(her, "post_uploadmeta", "post_id", "" + thread, "title", "是啊");
		JsonArray floors = ask(me, "post_thread", "post_id", "" + thread, "since_id", "0").getAsJsonObject("data")
				.getAsJsonArray("list");
		// The last floor of the thread is taken as her reply; the floor menu entry must carry this
		// id.
		int floor = floors.get(floors.size() - 1).getAsJsonObject().get("id").getAsInt();
		NewMainPage main = openMain(me);
		ListView list = openList(main, R.id.pinglun_area, CommentListFragment.class, R.id.message_list);
		waitRows(list, 2);

		// Type 1 rows are photo comments and type 3 rows are post replies, so one list holds both
		// kinds checked below.
		Intent details = openFromMenu(main, list, "1", 1); // 查看照片详情
		assertEquals(PhotoDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(photo, ((PhotoGoodCommentItem.Photo) details.getSerializableExtra(PhotoDetails.HPOTO_KEY)).getId());
		// Drains the queued intent so the next peek sees the floor screen's intent, not this one.
		shadowOf(main).getNextStartedActivity();

		Intent toFloor = openFromMenu(main, list, "3", 1); // 查看楼层
		assertEquals(PostFloor.class.getName(), toFloor.getComponent().getClassName());
		assertEquals(floor, ((PostThreadItem) toFloor.getSerializableExtra("postThreadItem")).getId());
		// getIntExtra falls back to 0 when the extra is missing, so 2 shows a position was
		// actually passed.
		assertEquals(2, toFloor.getIntExtra("position", 0));
		shadowOf(main).getNextStartedActivity();

		openFromMenu(main, list, "3", 2); // 查看帖子
		// This time the intent is left queued, and the started screen's own intent is checked
		// instead.
		PostDetails post = start(main, PostDetails.class);
		// The timeline item's id is compared as a string, unlike the int ids above.
		assertEquals("" + thread, ((PostTimeItem) post.getIntent().getSerializableExtra("postTimeItem")).getId());
		ListView rows = (ListView) post.findViewById(R.id.listview);
		waitFor("the thread with her floor", () -> rowCount(rows) == 2);
	}

	@Test
	public void likeRowOpensThePhoto() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int photo = toss(me, "random", 60);
		ask(her, "photo_vote", "photo_id", "" + photo, "content", "赞一个");
		NewMainPage main = openMain(me);
		// The likes list uses a different list id from the comments list.
		ListView list = openList(main, R.id.xihuan_area, PhotoLikeListFragment.class, R.id.listview);
		waitRows(list, 1);

		// A like row opens the photo with entry 0, whereas comment rows used entry 1 for the same
		// screen.
		openFromMenu(main, list, "2", 0); // 查看照片
		PhotoDetails details = start(main, PhotoDetails.class);
		assertEquals(photo, ((PhotoGoodCommentItem.Photo) details.getIntent()
				.getSerializableExtra(PhotoDetails.HPOTO_KEY)).getId());
		ListView comments = (ListView) details.findViewById(R.id.listview);
		// Her vote carried content, and the photo's details are expected to show it as its one
		// comment row.
		waitFor("her comment", () -> rowCount(comments) == 1);
	}
}
