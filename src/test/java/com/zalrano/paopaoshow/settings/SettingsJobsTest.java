/*
 * Robolectric tests of the settings screens reached from the me tab. Each test checks what a
 * screen shows and what the server then holds, reading stored values back through user_setinfo
 * with setting. block sets a block through the server before a screen opens, so the block lists
 * have rows. The last test sets an upgrade URL on the test server, and its finally block sets it
 * back to null so the server is left without one.
 */
package com.zalrano.paopaoshow.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.About;
import com.zalrano.paopaoshow.activity.ChatBlockList;
import com.zalrano.paopaoshow.activity.Say2PaoPaoXiong;
import com.zalrano.paopaoshow.activity.SettingNormal;
import com.zalrano.paopaoshow.activity.SettingNotice;
import com.zalrano.paopaoshow.activity.SettingPrivacy;
import com.zalrano.paopaoshow.activity.Settings;
import com.zalrano.paopaoshow.activity.UserList;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.activity.WebActivity;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/** Jobs under me -> settings: notices, privacy and block list, general, feedback, about. */
public class SettingsJobsTest extends AppTestBase {

	static Settings openSettings(JsonObject account) {
		return open(openMeTab(account), R.id.settings, Settings.class);
	}

	static String setting(JsonObject account, String key) {
		// Reads one key of data.settings from user_setinfo as a string, such as "ON", "OFF" or
		// "0".
		return ask(account, "user_setinfo").getAsJsonObject("data").getAsJsonObject("settings").get(key).getAsString();
	}

	static void block(JsonObject me, JsonObject other) throws Exception {
		// A block is set with cancel "0", and rsp "1" is asserted.
		assertEquals("1", ask(me, "user_block", "user_id", String.valueOf(id(other)), "cancel", "0").get("rsp").getAsString());
	}

	@Test
	public void noticeSwitchesAreSentAndKept() throws Exception {
		JsonObject me = register("小明", "M");
		Settings settings = openSettings(me);
		SettingNotice notice = open(settings, R.id.new_nodify, SettingNotice.class);
		CheckBox chat = (CheckBox) notice.findViewById(R.id.checkchat);
		CheckBox sound = (CheckBox) notice.findViewById(R.id.checksound);
		// Chat push starts checked for a new account; after chat and sound are turned off,
		// vibration must still read ON.
		assertTrue(chat.isChecked());
		chat.performClick();
		sound.performClick();
		waitFor("push settings stored", () -> "OFF".equals(setting(me, "push_chat"))
				&& "OFF".equals(setting(me, "push_sound")));
		assertEquals("ON", setting(me, "push_vibration"));
		// the screen opens again with what was stored
		SettingNotice again = open(settings, R.id.new_nodify, SettingNotice.class);
		assertFalse(((CheckBox) again.findViewById(R.id.checkchat)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checksound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkmove)).isChecked());
	}

	@Test
	public void privacySwitchesAndBlockListOpenTheBlockedUser() throws Exception {
		JsonObject me = register("小刚", "M");
		JsonObject pest = register("烦人精", "F");
		block(me, pest);
		SettingPrivacy privacy = open(openSettings(me), R.id.block_list, SettingPrivacy.class);
		privacy.findViewById(R.id.checksayhello).performClick();
		privacy.findViewById(R.id.checknearsee).performClick();
		privacy.findViewById(R.id.taren_fenxiang_checkbox).performClick();
		// The three switches go to im_hello OFF, gps OFF and share_weixin "0", and the local
		// ApplicationSettings values follow.
		waitFor("privacy stored", () -> "OFF".equals(setting(me, "im_hello")) && "OFF".equals(setting(me, "gps"))
				&& "0".equals(setting(me, "share_weixin")));
		assertFalse(ApplicationSettings.getImHelloState(privacy));
		assertFalse(ApplicationSettings.getNearCanseeState(privacy));

		UserList blocked = open(privacy, R.id.block_list, UserList.class);
		ListView list = (ListView) blocked.findViewById(R.id.listview);
		waitFor("block list", () -> rowCount(list) > 0);
		int row = list.getHeaderViewsCount();
		// The first data row is clicked at its adapter position after the headers.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		UserPage page = start(blocked, UserPage.class);
		// UserPage's USER_KEY user must be the blocked account.
		assertEquals(id(pest), ((User) page.getIntent().getSerializableExtra(Constants.USER_KEY)).getId());
	}

	@Test
	public void generalSettingsSaveDataAndListChatBlocks() throws Exception {
		JsonObject me = register("小强", "M");
		JsonObject pest = register("骚扰者", "F");
		block(me, pest);
		// Two blocks, so after one is relieved a single one is left for the list and the server to
		// agree on.
		block(me, register("话痨", "F"));
		SettingNormal normal = open(openSettings(me), R.id.flow_record, SettingNormal.class);
		CheckBox spare = (CheckBox) normal.findViewById(R.id.checkspareflow);
		assertTrue(spare.isChecked());
		spare.performClick();
		// The spare-flow switch is checked locally only; nothing is read back from the server for
		// it.
		assertFalse(ApplicationSettings.getSpareFlowModle(normal));
		normal.findViewById(R.id.layoutclearchat).performClick();
		confirm();
		// Clearing chats needs the confirm step before the success toast.
		assertTrue(ShadowToast.showedToast(normal.getString(R.string.set_normal_clearallchat_success)));

		ChatBlockList bitten = open(normal, R.id.layoutxiongxiong, ChatBlockList.class);
		ListView list = (ListView) bitten.findViewById(R.id.listview);
		waitFor("chat block list", () -> rowCount(list) == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The freed user's id is read from the adapter before the click, while that row is still
		// there.
		int freed = ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId();
		row.findViewById(R.id.relieve).performClick();
		// The row leaves the list at once; the server's list is waited for afterward.
		assertEquals(1, rowCount(list));
		waitFor("unblocked on the server", () -> chatBlocked(me).size() == 1);
		int left = ((User) list.getAdapter().getItem(list.getHeaderViewsCount())).getId();
		assertTrue(left != freed);
		// The remaining row and the server's single chatBlocked entry must be the same user.
		assertEquals(left, chatBlocked(me).get(0).getAsJsonObject().get("id").getAsInt());

		row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.avatar).performClick();
		UserPage page = start(bitten, UserPage.class);
		assertEquals(left, ((User) page.getIntent().getSerializableExtra(Constants.USER_KEY)).getId());
	}

	@Test
	public void feedbackReachesTheBearAndBlankTextIsNotSent() throws Exception {
		JsonObject me = register("小华", "F");
		Say2PaoPaoXiong say = open(openSettings(me), R.id.feedback, Say2PaoPaoXiong.class);
		EditText text = (EditText) say.findViewById(R.id.sayto);
		View send = say.findViewById(R.id.right_button);
		text.setText("   ");
		send.performClick();
		// Whitespace-only text: after idling, send stays clickable and the screen does not finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(send.isClickable());
		assertFalse(say.isFinishing());

		text.setText("摇一摇太好玩了");
		send.performClick();
		waitFor("feedback answered", say::isFinishing);
		assertTrue(ShadowToast.showedToast(say.getString(R.string.say2ppx_done)));
		// The test server records feedback as the account id, a colon and the text.
		assertTrue(server.getFeedback().contains(id(me) + ": 摇一摇太好玩了"));
	}

	@Test
	public void aboutOpensIntroAndTermsAndSaysThereIsNoUpgrade() throws Exception {
		About about = open(openSettings(register("小丽", "F")), R.id.about, About.class);
		// No upgrade URL is set here, so updata_flag is GONE and updata only shows no_new.
		assertEquals(View.GONE, about.findViewById(R.id.updata_flag).getVisibility());
		WebActivity intro = open(about, R.id.presentation, WebActivity.class);
		assertEquals(intro.getString(R.string.gongneng_jieshao), ((TextView) intro.findViewById(R.id.title)).getText());
		WebActivity terms = open(about, R.id.clause, WebActivity.class);
		assertEquals(terms.getString(R.string.zhengce_tiaokuan), ((TextView) terms.findViewById(R.id.title)).getText());

		about.findViewById(R.id.grade).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=" + about.getPackageName(), market.getDataString());

		about.findViewById(R.id.updata).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(about.getString(R.string.no_new), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeFromTheLoginAnswerIsMarkedAndOpened() throws Exception {
		String apk = "http://127.0.0.1/paopaoshow-2.0.apk";
		// Set before the account is registered and Settings opened, so the answers the app gets
		// already carry it.
		server.setUpgradeUrl(apk);
		try {
			Settings settings = openSettings(register("小军", "M"));
			assertEquals(View.VISIBLE, settings.findViewById(R.id.updata_flag).getVisibility());
			About about = open(settings, R.id.about, About.class);
			assertEquals(View.VISIBLE, about.findViewById(R.id.updata_flag).getVisibility());
			about.findViewById(R.id.updata).performClick();
			Intent download = shadowOf(about).getNextStartedActivity();
			// With an upgrade, updata starts ACTION_VIEW on the apk URL instead of showing a
			// toast.
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(apk, download.getDataString());
		} finally {
			server.setUpgradeUrl(null);
		}
	}
}
