package com.zalrano.paopaoshow.photo;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.hardware.SensorManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.NewMainPage;

/** Helpers of the photo tests: other users tossing photos, the main page, a shake of the phone. */
public abstract class PhotoTestBase extends AppTestBase {

	/** A small JPEG as a camera or gallery would give it. */
	protected static byte[] jpeg() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The account tosses a photo as another client would: photo_uploadbin, then photo_uploadmeta. */
	protected static int toss(JsonObject account, String type, int expire) throws Exception {
		String sid = account.get("sid").getAsString();
		String boundary = "b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n"
					+ "{\"cmd\":\"photo_uploadbin\",\"sid\":\"" + sid + "\"}\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(jpeg());
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		JsonObject bin;
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			bin = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("filename", bin.getAsJsonObject("data").get("filename").getAsString());
		meta.addProperty("expire", String.valueOf(expire));
		meta.addProperty("type", type);
		JsonObject r = call(sid, "photo_uploadmeta", meta);
		assertEquals(r.toString(), "1", r.get("rsp").getAsString());
		return r.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsInt();
	}

	/** The owner lets others share her photos to WeChat (settings_share_weixin). */
	protected static void allowShare(JsonObject account) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("settings_share_weixin", "ON");
		call(account.get("sid").getAsString(), "user_setinfo", d);
	}

	protected static int userId(JsonObject account) {
		return account.getAsJsonObject("user").get("id").getAsInt();
	}

	protected static String nickname(JsonObject account) {
		return account.getAsJsonObject("user").get("nickname").getAsString();
	}

	/** A cmd sent by the account as another client would; data from key, value pairs. */
	protected static JsonObject ask(JsonObject account, String cmd, String... keyValues) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			d.addProperty(keyValues[i], keyValues[i + 1]);
		}
		try {
			return call(account.get("sid").getAsString(), cmd, d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A photo as the viewer sees it in its owner's album (vote_good, comment_count, views), or null. */
	protected static JsonObject albumPhoto(JsonObject viewer, JsonObject owner, int photoId) {
		JsonObject r = ask(viewer, "user_album", "user_id", String.valueOf(userId(owner)), "since_id", "0", "num", "20");
		for (JsonElement e : r.getAsJsonObject("data").getAsJsonArray("list")) {
			if (e.getAsJsonObject().get("id").getAsInt() == photoId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's charm as the viewer sees it on the user's home page. */
	protected static int charm(JsonObject viewer, JsonObject user) {
		return ask(viewer, "user_home", "user_id", String.valueOf(userId(user))).getAsJsonObject("data").get("charm")
				.getAsInt();
	}

	/**
	 * Robolectric's network infos carry no type name, which a phone's always do (the app asks for
	 * "WIFI" by name): give them theirs.
	 */
	protected static void nameNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/**
	 * The phone's media store as far as a camera intent needs it: Android scans a file:// output
	 * of an app targeting SDK 19 before the camera starts. The scan finds nothing to convert.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the app from Launcher, signs in through EmailLogin and opens the main page it leads to. */
	protected static NewMainPage openMainPage(JsonObject account) {
		nameNetworks();
		Robolectric.buildActivity(Launcher.class).setup();
		Intent next = logIn(account);
		NewMainPage main = Robolectric.buildActivity(NewMainPage.class, next).setup().get();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens before the main page are behind the user now
		}
		return main;
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Shakes the phone: an accelerometer reading of about three times gravity. */
	protected static void shakePhone() {
		SensorManager sm = sensors();
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 30f, 0f, 0f }).build());
	}

	/** The phone has an accelerometer (call before the screens register their listeners). */
	protected static void addAccelerometer() {
		SensorManager sm = sensors();
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}
}
