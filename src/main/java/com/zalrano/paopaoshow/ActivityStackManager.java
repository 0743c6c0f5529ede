package com.zalrano.paopaoshow;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's list of open screens, so that logout, exit and restart can close them all.
 * Screens push themselves when created and pop themselves on back or when destroyed.
 */
public class ActivityStackManager {

	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Pushing an activity that is already held does nothing.
	 */
	public synchronized void pushActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Removes the activity without finishing it.
	 */
	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every held activity and empties the list.
	 */
	public void popAllActivity() {
		List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : copy) {
			activity.finish();
		}
	}
}
