package com.zalrano.paopaoshow.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.NewMainPage;

/** Helpers for the background parts: the main page after login, tosses by other users, pushes. */
abstract class BackgroundTestBase extends AppTestBase {

	/** Starts the app, signs in as the account and returns the main page with its tabs built. */
	static ActivityController<NewMainPage> openMain(JsonObject account) {
		Robolectric.buildActivity(Launcher.class).setup();
		Intent main = logIn(account);
		ActivityController<NewMainPage> page = Robolectric.buildActivity(NewMainPage.class, main).setup();
		waitFor("main tabs", () -> page.get().findViewById(R.id.wo_maim_bg) != null);
		return page;
	}

	static int id(JsonObject account) {
		return account.getAsJsonObject("user").get("id").getAsInt();
	}

	static String sid(JsonObject account) {
		return account.get("sid").getAsString();
	}

	static JsonObject data(String... kv) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			d.addProperty(kv[i], kv[i + 1]);
		}
		return d;
	}

	/** The account tosses a photo (photo_uploadbin, then photo_uploadmeta) as its own client would. */
	static int toss(JsonObject account, String type) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		String b = "b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n{\"cmd\":\"photo_uploadbin\",\"sid\":\""
				+ sid(account) + "\"}\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n\r\n").getBytes("UTF-8"));
		body.write(png.toByteArray());
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		String file;
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			file = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data")
					.get("filename").getAsString();
		}
		JsonObject r = call(sid(account), "photo_uploadmeta", data("filename", file, "type", type, "expire", "5"));
		assertEquals(r.toString(), "1", r.get("rsp").getAsString());
		return r.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsInt();
	}

	/** Makes the top task another app's (background = true) or this app's. */
	static void setBackground(boolean background) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(background ? "com.other.app" : "com.zalrano.paopaoshow", "A");
		ActivityManager am = (ActivityManager) MApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** A push message that arrives while the user is in another app. */
	static void pushWhileAway(String description) {
		setBackground(true);
		push(description);
		setBackground(false);
	}

	/** A Baidu push message with the given description, as the push service broadcasts it. */
	static void push(String description) {
		Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		i.putExtra("message_string", "{\"title\":\"泡泡秀\",\"description\":\"" + description + "\"}");
		MApplication.getInstance().sendBroadcast(i);
		waitFor("push handled", () -> true);
	}
}
