/*
 * Signs in through the QQ and Weibo buttons of Login, reached from Launcher. A first sign-in with
 * a third-party account opens UpLoadUserInfo. A repeat QQ sign-in opens NewMainPage for the same
 * user id. A Weibo sign-in gives a different user with the flag "weibo". signIn is also used by
 * LauncherTest.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class LoginTest extends AppTestBase {

	/** Opens Login as a new user does (through Launcher), clicks the button; returns the next screen. */
	static String signIn(int button) {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent toLogin = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		login.findViewById(button).performClick();
		// Waits until the click has started a screen, then takes that Intent and returns its class
		// name.
		waitFor("sign-in answered", () -> nextScreen(login) != null);
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void qqOrWeiboLoginOpensProfileFirstThenMainPage() {
		MApplication app = MApplication.getInstance();
		assertEquals(UpLoadUserInfo.class.getName(), signIn(R.id.qq_login));
		int qqUser = app.getMyUserID();
		assertEquals("qq", ApplicationSettings.getLoginFlag(app));
		// Clearing the stored login makes Launcher go to Login again, as signIn asserts.
		ApplicationSettings.cleanLoginInfo(app);

		assertEquals(NewMainPage.class.getName(), signIn(R.id.qq_login));
		assertEquals(qqUser, app.getMyUserID());
		ApplicationSettings.cleanLoginInfo(app);

		assertEquals(UpLoadUserInfo.class.getName(), signIn(R.id.wb_login));
		// The Weibo account becomes a different user from the QQ one.
		assertNotEquals(qqUser, app.getMyUserID());
		assertEquals("weibo", ApplicationSettings.getLoginFlag(app));
	}
}
