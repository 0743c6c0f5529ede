package com.zalrano.paopaoshow.utils.asynchttp;

import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.utils.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Durable queue of fire-and-forget requests. Each task is stored in the asyn_http table before it
 * runs and removed by its own commit(), so tasks cut off by the end of the process are run again
 * at the next start.
 */
public class AsynHttpApi {
	private static final String TAG = "AsynHttpApi";

	/**
	 * A task that fails keeps retrying on its own thread, so each task gets a thread of its own
	 * and no task waits behind one that is offline.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Stores the task, then runs it in the background.
	 */
	public static void add(final AsynHttpTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				AsynDBAPI.insertBytes(AsynTool.toByteArray(task), task.getId());
				task.run();
			}
		});
	}

	/**
	 * Called once at start, before any add: reads the stored tasks, empties the table (rows that
	 * no longer deserialize go with it) and queues each readable task again.
	 */
	public static void replay() {
		List<byte[]> list;
		synchronized (AsynDBAPI.class) {
			list = AsynDBAPI.getBytes();
			AsynHttpDBHelp dbHelp = new AsynHttpDBHelp(MApplication.getInstance());
			SQLiteDatabase db = dbHelp.getWritableDatabase();
			db.delete(AsynHttpDBHelp.TABLE_HTTP, null, null);
			db.close();
		}
		Log.i(TAG, "stored tasks: " + list.size());
		for (byte[] bytes : list) {
			Object task = AsynTool.toObject(bytes);
			if (task instanceof AsynHttpTask) {
				add((AsynHttpTask) task);
			}
		}
	}
}
