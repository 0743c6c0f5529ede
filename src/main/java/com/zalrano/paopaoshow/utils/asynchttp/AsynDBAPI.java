/*
 * Stores, lists and deletes byte blobs in a local SQLite table keyed by a long id. Each method
 * builds its own helper and closes the database before returning. All three lock the class, so
 * calls never overlap.
 */
package com.zalrano.paopaoshow.utils.asynchttp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AsynDBAPI {
	private static final String TAG = "AsynDBAPI";
	public static synchronized List<byte[]> getBytes(){
		AsynHttpDBHelp dbHelp = new AsynHttpDBHelp(MApplication.getInstance());
		List<byte[]> bytes = new ArrayList<byte[]>();
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		// Rows come back ordered by id, and null blobs are skipped, so list positions do not map
		// to ids.
		Cursor cursor =
				db.query(AsynHttpDBHelp.TABLE_HTTP, null,
						null, null, null, null,
						"id   asc");
		if (cursor.moveToFirst()) {
			byte[] blob = null;
			do {
				blob = cursor.getBlob(cursor.getColumnIndex("bytes"));
				if (blob != null) {
					bytes.add(blob);
					blob = null;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return bytes;
	}

	
	
	public static  synchronized void insertBytes(byte[] bts,long id){
		AsynHttpDBHelp dbHelp = new AsynHttpDBHelp(MApplication.getInstance());
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		// The transaction wraps a single insert; marking it successful before endTransaction is
		// what commits the row.
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("bytes", bts);
		values.put("id", id);
		db.insert(AsynHttpDBHelp.TABLE_HTTP, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	/**
	 * 删除一个异步任务
	 */
	public static  synchronized void delObject(long id){
		Log.i(TAG,"刪除一個AsynHTTP任务");
		AsynHttpDBHelp dbHelp = new AsynHttpDBHelp(MApplication.getInstance());
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		// AsynHttpTask.commit calls this with the task's id to drop its row.
		db.delete(AsynHttpDBHelp.TABLE_HTTP,"id="+id,null);
		db.close();
	}
}
