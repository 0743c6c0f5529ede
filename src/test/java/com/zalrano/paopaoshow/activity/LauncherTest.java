package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.background.BackgroundService;
import com.zalrano.paopaoshow.beans.LoginValidity;
import com.zalrano.paopaoshow.ppsapi.Api;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.ISS;

public class LauncherTest extends AppTestBase {

	private final MApplication app = MApplication.getInstance();

	/** A QQ user who has signed in before (the second sign-in is no longer a first login). */
	private static void knownQqUser() {
		LoginTest.signIn(R.id.qq_login);
		assertEquals(NewMainPage.class.getName(), LoginTest.signIn(R.id.qq_login));
	}

	/** Starts the app; returns the screen Launcher opens (after its 800 ms if it opens the main page). */
	private static String start() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Starts the app with a stored login: it logs in again in the background, then opens the main page. */
	private void assertSilentReLogin() {
		String sid = app.getSid();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens opened before this start
		}
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// done when the new session is stored and the local data updated
		waitFor("silent re-login", () -> !sid.equals(app.getSid()) && !Api.isUpdateNativeinfo());
		assertNull(nextScreen(launcher));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(NewMainPage.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedLoginReLogsInSilentlyAndOpensMainPage() throws Exception {
		knownQqUser();
		int qqUser = app.getMyUserID();
		assertSilentReLogin();
		assertEquals(qqUser, app.getMyUserID());

		ApplicationSettings.cleanLoginInfo(app);
		logIn(register("小黄", "M"));
		assertSilentReLogin();
		assertNotEquals(qqUser, app.getMyUserID());
	}

	@Test
	public void refusedReLoginEndsInForcedLogout() {
		knownQqUser();
		// the stored QQ login no longer names its QQ user, so the server refuses it
		File file = new File(app.getFilesDir(), "qq");
		LoginValidity validity = ISS.getObject(app, LoginValidity.class, file);
		validity.setUid(null);
		ISS.setObject(app, validity, file);
		Robolectric.buildService(BackgroundService.class).create(); // still running from the last session

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor("forced logout", () -> nextScreen(launcher) != null);
		assertEquals(Login.class.getName(), nextScreen(launcher));
		assertEquals(app.getString(R.string.im_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(ApplicationSettings.getLoginFlag(app));
		assertNull(app.getMyUser());
		// the main page that was due after 800 ms no longer opens
		shadowOf(launcher).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertNull(nextScreen(launcher));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void thirdPartyLoginIsReusedOnlyWhileValidAndComplete() {
		// a first login whose profile was never completed signs in again
		LoginTest.signIn(R.id.qq_login);
		assertEquals(Login.class.getName(), start());

		assertEquals(NewMainPage.class.getName(), LoginTest.signIn(R.id.qq_login));
		File file = new File(app.getFilesDir(), "qq");
		LoginValidity validity = ISS.getObject(app, LoginValidity.class, file);
		long validFor = validity.getValid_time() * 1000;
		validity.setLogintime(System.currentTimeMillis() - validFor + 60000);
		ISS.setObject(app, validity, file);
		assertSilentReLogin();

		validity.setLogintime(System.currentTimeMillis() - validFor - 1);
		ISS.setObject(app, validity, file);
		assertEquals(Login.class.getName(), start());
	}

	@Test
	public void logoutClearsTheLoginAndShowsLogin() throws Exception {
		logIn(register("小白", "M"));
		assertSilentReLogin();
		NewMainPage main = Robolectric.buildActivity(NewMainPage.class).setup().get();
		main.findViewById(R.id.wo_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.settings).performClick();
		Settings settings = start(main, Settings.class);
		settings.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(ApplicationSettings.getLoginFlag(app));
		assertNull(app.getMyUser());
		assertNull(ISS.getUserFromFile());
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
		Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
		assertEquals(Login.class.getName(), nextScreen(launcher));
		// the next start goes to Login too
		assertEquals(Login.class.getName(), start());
	}
}
