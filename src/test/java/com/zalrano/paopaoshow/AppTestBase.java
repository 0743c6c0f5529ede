package com.zalrano.paopaoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrano.paopaoshow.activity.EmailLogin;

import apistub.ApiServer;

/**
 * Starts one API server stand-in per test class and points the app's setting at it. Helpers:
 * {@link #call} talks to the server as another client would, {@link #register} makes an account,
 * {@link #logIn} signs in through the app's own EmailLogin screen, {@link #waitFor} idles the main
 * looper until background work has answered.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected static ApiServer server;
	private static int accounts;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("apistub").toFile();
		server = new ApiServer(dir);
		server.start(0);
		PaopaoshowConfig.ZH_URL = server.getUrl();
		PaopaoshowConfig.INTERNATIONAL_ULR = server.getUrl();
		PaopaoshowConfig.getInstance().setDefault_url(server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Posts {cmd, sid, data} as the form field json and returns the parsed answer. */
	protected static JsonObject call(String sid, String cmd, JsonObject data) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("cmd", cmd);
		req.addProperty("sid", sid);
		req.add("data", data == null ? new JsonObject() : data);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** Registers a new email account; returns its login data (sid, user, ...). */
	protected static JsonObject register(String nickname, String gender) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("email", "user" + (++accounts) + "_" + System.nanoTime() + "@example.org");
		d.addProperty("password", "secret1");
		d.addProperty("nickname", nickname);
		d.addProperty("gender", gender);
		JsonObject r = call("", "user_register", d);
		assertEquals(r.toString(), "1", r.get("rsp").getAsString());
		JsonObject data = r.getAsJsonObject("data");
		data.addProperty("email", d.get("email").getAsString());
		return data;
	}

	/** Signs in as the given account through EmailLogin, as a user does; returns the next screen's intent. */
	protected static Intent logIn(JsonObject account) {
		EmailLogin login = Robolectric.buildActivity(EmailLogin.class).setup().get();
		((EditText) login.findViewById(R.id.email_content)).setText(account.get("email").getAsString());
		EditText password = (EditText) login.findViewById(R.id.password_content);
		shadowOf(login).setCurrentFocus(password);
		password.setText("secret1");
		login.findViewById(R.id.right_button).performClick();
		waitFor("login answered", () -> MApplication.getInstance().getMyUser() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds (network work runs on real threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The class name of the activity the given one started last. */
	protected static String nextScreen(Activity from) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
