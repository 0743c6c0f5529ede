/*
 * Tests moods written in IssueMood. They are posted from the me tab, then liked, replied to and
 * forwarded from DynamicDetails, which is reached through a comment on the messages tab. The test
 * also opens the likers and forwards lists and pages and refreshes the forward list. Each result
 * is checked against the server's own lists, fetched with ask; list reads data.list for a command
 * and a mood id.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.ChatTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.TalkEventlistResponse;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.CommentListFragment;
import com.zalrano.paopaoshow.fragment.MessagesTabTest;
import com.zalrano.paopaoshow.view.PullDownView;

public class MoodTest extends ChatTestBase {

	/** The mood as the server lists it for cmd (talk_thread, talk_likelist, talk_forwardlist). */
	private static JsonArray list(JsonObject account, String cmd, int mood) {
		// The mood id is sent as the talk_id parameter, and only the data.list array of the answer
		// is kept.
		return ask(account, cmd, "talk_id", String.valueOf(mood)).getAsJsonObject("data").getAsJsonArray("list");
	}

	/** Writes text in IssueMood and sends it. */
	private static void write(IssueMood screen, String text) {
		((EditText) screen.findViewById(R.id.content)).setText(text);
		screen.findViewById(R.id.right_button).performClick();
	}

	private static ListView rowsOf(Activity screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Waits until the list shows n rows, then returns it.
		waitRows(list, n);
		return list;
	}

	@Test
	public void moodsPostedFromTheMeTabReachOthers() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		NewMainPage main = openMeTab(me);
		for (String text : new String[] { "第一条", "第二条" }) {
			IssueMood issue = open(main, R.id.issue_mood, IssueMood.class);
			// Blank text is refused: after the looper runs, the screen is still open, and only
			// real text makes it finish.
			write(issue, " \n ");
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(issue.isFinishing());
			write(issue, text);
			waitFor("mood sent", issue::isFinishing);
		}
		// The moods are read back through her session by my user_id, so this checks what another
		// user sees.
		JsonArray moods = ask(her, "talk_userlist", "user_id", String.valueOf(id(me))).getAsJsonObject("data").getAsJsonArray("list");
		assertEquals(2, moods.size());
		assertTrue(moods.toString(), moods.toString().contains("第一条") && moods.toString().contains("第二条"));
	}

	@Test
	public void moodFromCommentsIsLikedRepliedForwardedAndItsListsOpen() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int mood = MessagesTabTest.postMood(me, "今天很开心");
		MessagesTabTest.commentMood(her, mood, "为什么呀");
		NewMainPage main = openMainOnline(me);
		main.findViewById(R.id.xiaoxi_main_bg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView comments = (ListView) fragment(main, CommentListFragment.class).getView().findViewById(R.id.message_list);
		waitFor("comment listed", () -> comments.getAdapter().getCount() > comments.getHeaderViewsCount());
		shadowOf(comments).performItemClick(comments.getHeaderViewsCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 查看说说
		DynamicDetails details = start(main, DynamicDetails.class);
		// The like button gets its listener only once the mood has loaded, so this waits for
		// loading.
		waitFor("mood shown", () -> details.findViewById(R.id.like).hasOnClickListeners());

		details.findViewById(R.id.like).performClick();
		// The server's like list must hold exactly one entry after my click.
		waitFor("liked", () -> list(me, "talk_likelist", mood).size() == 1);

		details.findViewById(R.id.comment).performClick();
		IssueMood reply = start(details, IssueMood.class);
		write(reply, "开心就好");
		waitFor("reply closes", reply::isFinishing);
		assertTrue(ShadowToast.showedToast(reply.getString(R.string.reply_ok_remind)));
		assertTrue(list(me, "talk_thread", mood).toString().contains("开心就好"));

		details.findViewById(R.id.forward).performClick();
		IssueMood forward = start(details, IssueMood.class);
		write(forward, "转发一下");
		waitFor("forward closes", forward::isFinishing);
		assertTrue(ShadowToast.showedToast(forward.getString(R.string.forword_ok_remind)));
		assertEquals(1, list(me, "talk_forwardlist", mood).size());

		// back on the mood later: its counts open the likers and the forwards
		DynamicDetails again = Robolectric.buildActivity(DynamicDetails.class,
				new Intent().putExtra("talk_id", mood)).setup().get();
		// the counts are in the list's header, which is made when the mood has loaded
		waitFor("counts shown", () -> again.findViewById(R.id.like_num) != null
				&& again.findViewById(R.id.like_num).getVisibility() == View.VISIBLE
				&& again.findViewById(R.id.forward_num).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.like_num).performClick();
		ListView likers = rowsOf(start(again, UserList.class), 1);
		// The first row after the headers must be me, as the one who liked it.
		assertEquals(id(me), ((User) likers.getAdapter().getItem(likers.getHeaderViewsCount())).getId());
		again.findViewById(R.id.forward_num).performClick();
		rowsOf(start(again, MoodForwardList.class), 1);
	}

	/** 21 forwards: more brings the last one; a refresh that fails keeps the rows and ends. */
	@Test
	public void forwardsLoadMoreAndAFailedRefreshKeepsThem() throws Exception {
		JsonObject me = register("小明", "M");
		JsonObject her = register("小红", "F");
		int mood = MessagesTabTest.postMood(me, "今天很开心");
		// 21 forwards by her are one more than the 20 rows the first page is expected to show.
		for (int i = 0; i < 21; i++) {
			ask(her, "talk_uploadmeta", "type", "forward", "talk_id", String.valueOf(mood));
		}
		openMain(me);
		DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class,
				new Intent().putExtra("talk_id", mood)).setup().get();
		waitFor("counts shown", () -> details.findViewById(R.id.forward_num) != null
				&& details.findViewById(R.id.forward_num).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.forward_num).performClick();
		MoodForwardList forwards = start(details, MoodForwardList.class);
		ListView list = rowsOf(forwards, 20);
		// The last adapter position is the "more" footer; getView builds it and clicking it loads
		// the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // more
		waitRows(list, 21);
		// A set of 21 distinct ids shows the second page added a new forward rather than repeating
		// a shown one.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 21; i++) {
			ids.add(((TalkEventlistResponse.TalkEvent) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getId());
		}
		assertEquals(21, ids.size());

		PullDownView pull = (PullDownView) forwards.findViewById(R.id.list_pulldown_view);
		// With the mood deleted on the server, the refresh must still leave all 21 rows in place.
		ask(me, "talk_delete", "talk_id", String.valueOf(mood));
		pull.onRefresh();
		tasksDone();
		assertEquals(21, rowCount(list));
		networkDown();
		pull.onRefresh();
		tasksDone();
		// The refresh bar being hidden shows the failed refresh has ended.
		assertEquals(View.GONE, pull.findViewById(R.id.refbar).getVisibility());
		assertEquals(21, rowCount(list));
	}
}
