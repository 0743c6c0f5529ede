/*
 * Tests the event web page opened from the me tab: the URL it loads, calls into its JavaScript
 * interface that open a user's page and start a group photo with that user, the upload that makes
 * the picture the user's background on the server and in the stored login, a share that raises
 * credit by one, and the back button returning to the main page on WoFragment. js calls interface
 * methods by reflection; get fetches a page as the WebView would.
 */
package com.zalrano.paopaoshow.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.QiangNvShen;
import com.zalrano.paopaoshow.activity.QiangNvShenWeb;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.fragment.WoFragment;
import com.zalrano.paopaoshow.utils.ISS;
import com.zalrano.paopaoshow.wxapi.WXEntryActivity;

/** me -> qiangnvshen_main: the event page, a group photo with another user, its upload and share. */
public class GroupPhotoJobTest extends AppTestBase {

	/** Calls a method of the page's JavaScript interface "paopao" as the page's script does. */
	static void js(WebView web, String method, String arg) throws Exception {
		// Takes the object registered as "paopao", calls the named one-String method by
		// reflection, then idles the main looper so the UI work it posts is done.
		Object paopao = shadowOf(web).getJavascriptInterface("paopao");
		Method m = paopao.getClass().getMethod(method, String.class);
		// setAccessible lets the call go through even when the interface class is not public.
		m.setAccessible(true);
		m.invoke(paopao, arg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With "\\A" as delimiter, next() returns the whole body as one token; an empty body
			// makes it throw.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void groupPhotoWithAGoddessIsUploadedSharedAndLeadsBackToMe() throws Exception {
		JsonObject goddess = register("女神", "F");
		JsonObject me = register("屌丝", "M");
		NewMainPage main = openMeTab(me);
		QiangNvShenWeb event = open(main, R.id.qiangnvshen_main, QiangNvShenWeb.class);
		WebView web = (WebView) event.findViewById(R.id.qiangnvshen_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must be the server base with index.php replaced by the event path, carrying the
		// current sid and an empty uid.
		assertTrue(url, url.startsWith(server.getUrl().replace("index.php", "web/e/heying?sid="
				+ MApplication.getInstance().getSid() + "&uid=&")));

		// the page (as the WebView would get it) offers the goddess; its button calls paopao.group
		String page = get(url);
		int goddessId = id(goddess);
		// Finds the group(id,'...') call for this user in the page; capture group 1 is the quoted
		// URL later passed to paopao.group.
		Matcher card = Pattern.compile("group\\(" + goddessId + ",'([^']+)'\\)").matcher(page);
		assertTrue(page, card.find());
		// toOtherPage with the user's id must open UserPage for that same user.
		js(web, "toOtherPage", String.valueOf(goddessId));
		UserPage profile = start(event, UserPage.class);
		assertEquals(goddessId, ((User) profile.getIntent().getSerializableExtra(Constants.USER_KEY)).getId());
		// group takes a query-style string with the id and the URL, as the page's button would
		// pass it.
		js(web, "group", "id=" + goddessId + "&url=" + card.group(1));
		QiangNvShen photo = start(event, QiangNvShen.class);

		photo.findViewById(R.id.finish).performClick();
		View shareArea = photo.findViewById(R.id.share_area);
		// The share area becomes visible only once the upload has finished.
		waitFor("group photo uploaded", () -> shareArea.getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("你和女神的合影已设为主页背景"));
		// the picture became my background, on the server and in the stored login
		String bg = home(me).get("bg").getAsString();
		// The background must now point at the local test server.
		assertTrue(bg, bg.startsWith("http://127.0.0.1:"));
		assertEquals(bg, ISS.getUserFromFile().getData().getUser().getBg());

		// Credit is read before sharing so the rise can be checked as exactly one.
		int before = credit(me);
		photo.findViewById(R.id.share_weixin).performClick();
		// Builds the share callback activity from the intent the share button started.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(photo).getNextStartedActivity()).setup();
		waitFor("share counted", () -> credit(me) == before + 1);

		photo.findViewById(R.id.left_button).performClick();
		// The left button must return to the main page with tab_tag naming WoFragment.
		Intent back = shadowOf(photo).getNextStartedActivity();
		assertEquals(NewMainPage.class.getName(), back.getComponent().getClassName());
		assertEquals(WoFragment.class.getName(), back.getStringExtra("tab_tag"));
	}
}
