package com.zalrano.paopaoshow.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;

/** Helpers for the background parts: the app going to the background, pushes. */
abstract class BackgroundTestBase extends AppTestBase {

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
