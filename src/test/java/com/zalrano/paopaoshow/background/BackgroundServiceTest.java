/*
 * Tests the background service and the receivers around it. The main page starts the service,
 * which opens a chat connection to a socket the test listens on. The exit broadcast shows a logout
 * notice, closes the page, clears the login and opens Login in a new task, but only while the
 * service exists. Time broadcasts start the service only when the activity manager does not list
 * it as running, and a connectivity change must reach IMNetWorkReciver. logoutNotice and
 * loginInNewTask read what the shadows recorded.
 */
package com.zalrano.paopaoshow.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Login;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.im.IMNetWorkReciver;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

/** BackgroundService (chat start, forced logout), TimeReceiver and IMNetWorkReciver. */
public class BackgroundServiceTest extends BackgroundTestBase {

	@Test
	public void mainPageStartsServiceWhichConnectsToTheChatServer() throws Exception {
		// Port 0 lets the system choose a free port on the loopback address, with a backlog of 5.
		try (ServerSocket im = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Points the chat address the server reports at this socket; the finally block
			// restores the default address for later tests.
			server.setImServer("127.0.0.1:" + im.getLocalPort(), "paopao");
			NewMainPage page = openMain(register("小梅", "F"));
			Intent started = shadowOf(page).getNextStartedService();
			assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
			// startCommand(0, 1) delivers the page's intent as a first start with start id 1.
			Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
			// 45 seconds are allowed for the service to connect, and 20 seconds for each read of
			// its opening.
			im.setSoTimeout(45000);
			try (Socket chat = im.accept(); InputStream in = chat.getInputStream()) {
				chat.setSoTimeout(20000);
				StringBuilder opening = new StringBuilder();
				// Reads one byte at a time until the first '>' or end of stream, so only the
				// opening tag is collected; casting each byte to char suits ASCII markup.
				for (int c; opening.indexOf(">") < 0 && (c = in.read()) >= 0;) {
					opening.append((char) c);
				}
				// The opening tag must name the domain "paopao" given to setImServer.
				assertTrue(opening.toString(), opening.toString().contains("to=\"paopao\""));
			}
		} finally {
			server.setImServer("127.0.0.1:5222", "paopao");
		}
	}

	@Test
	public void forcedLogoutShowsNoticeClosesScreensAndOpensLogin() throws Exception {
		NewMainPage page = openMain(register("小兰", "F"));
		// Only a created service handles EXIT_ACTION; the next test destroys it first and nothing
		// happens.
		Robolectric.buildService(BackgroundService.class).create();
		page.sendBroadcast(new Intent(BackgroundService.EXIT_ACTION));
		waitFor("logout notice", () -> logoutNotice() != null);
		assertTrue(logoutNotice().isShowing());
		assertTrue(page.isFinishing());
		assertNull(ApplicationSettings.getLoginFlag(page));
		assertNull(MApplication.getInstance().getLoginResponse());
		assertNotNull(loginInNewTask());
	}

	@Test
	public void stoppedServiceNoLongerHandlesExit() throws Exception {
		NewMainPage page = openMain(register("小青", "F"));
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
		service.destroy();
		page.sendBroadcast(new Intent(BackgroundService.EXIT_ACTION));
		// A condition that is true at once is used only as a step that lets the broadcast be
		// delivered before the asserts.
		waitFor("broadcast delivered", () -> true);
		assertNull(logoutNotice());
		assertEquals("email", ApplicationSettings.getLoginFlag(page));
		assertNull(loginInNewTask());
	}

	/** The latest dialog if it is the forced-logout notice. */
	private static AlertDialog logoutNotice() {
		// Only the latest dialog is checked; any dialog whose message is not im_logout yields
		// null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && MApplication.getInstance().getString(R.string.im_logout)
				.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	/** Login started in a new task, as the service starts it (other started screens are skipped). */
	private static Intent loginInNewTask() {
		Intent found = null;
		// Drains every started-activity intent recorded on the application, keeping the last Login
		// with FLAG_ACTIVITY_NEW_TASK; since the queue is consumed, a second call finds nothing.
		for (Intent i; (i = shadowOf(MApplication.getInstance()).getNextStartedActivity()) != null;) {
			if (Login.class.getName().equals(i.getComponent().getClassName())
					&& (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void timeTickRestartsServiceOnlyWhenItIsNotRunning() {
		MApplication app = MApplication.getInstance();
		// With no running services listed, the tick must start BackgroundService.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor("tick delivered", () -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

		// Listing BackgroundService among running services must stop the next time broadcast from
		// starting it again.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BackgroundService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		waitFor("time zone change delivered", () -> true);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void connectivityChangeReachesTheNetworkReceiver() {
		MApplication app = MApplication.getInstance();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The manifest registration is checked first, because sendBroadcast passes silently when
		// no receiver matches.
		assertTrue(app.getPackageManager().queryBroadcastReceivers(change, 0).stream()
				.anyMatch(r -> IMNetWorkReciver.class.getName().equals(r.activityInfo.name)));
		// Attaches a disconnected Wi-Fi NetworkInfo (subtype 0, available, not connected); the
		// test only requires that delivery runs without an exception.
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		app.sendBroadcast(change);
		waitFor("change delivered", () -> true);
	}
}
