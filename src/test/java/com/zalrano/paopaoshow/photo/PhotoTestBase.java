package com.zalrano.paopaoshow.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.ShakePhoto;

/** Helpers of the photo tests: what others see of a photo, the media store, a shake of the phone. */
public abstract class PhotoTestBase extends AppTestBase {

	/** The owner lets others share her photos to WeChat (settings_share_weixin). */
	protected static void allowShare(JsonObject account) throws Exception {
		ask(account, "user_setinfo", "settings_share_weixin", "ON");
	}

	/** A photo as the viewer sees it in its owner's album (vote_good, comment_count, views), or null. */
	protected static JsonObject albumPhoto(JsonObject viewer, JsonObject owner, int photoId) {
		JsonObject r = ask(viewer, "user_album", "user_id", String.valueOf(id(owner)), "since_id", "0", "num", "20");
		for (JsonElement e : r.getAsJsonObject("data").getAsJsonArray("list")) {
			if (e.getAsJsonObject().get("id").getAsInt() == photoId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's charm as the viewer sees it on the user's home page. */
	protected static int charm(JsonObject viewer, JsonObject user) {
		return ask(viewer, "user_home", "user_id", String.valueOf(id(user))).getAsJsonObject("data").get("charm")
				.getAsInt();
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

	/** The ShakePhoto screen the main page opens with the photo it found (after a shake or a tap). */
	protected static ShakePhoto openShakePhoto(NewMainPage main) {
		waitFor("ShakePhoto opened", () -> ShakePhoto.class.getName().equals(nextScreen(main)));
		return start(main, ShakePhoto.class);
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
