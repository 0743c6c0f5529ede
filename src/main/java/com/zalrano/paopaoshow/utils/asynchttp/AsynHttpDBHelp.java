package com.zalrano.paopaoshow.utils.asynchttp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the asyn_http database, version 1, whose one table holds the queued HTTP tasks: the task
 * id and the serialized task.
 */
public class AsynHttpDBHelp extends SQLiteOpenHelper {

	private static String dbName = "asyn_http";
	private static int version = 1;
	public static String TABLE_HTTP = "http_task";
	private static String create_http_table = "create table "
			+ TABLE_HTTP
			+ "(id INTEGER,"
			+ "bytes blob"
			+ ")";

	public AsynHttpDBHelp(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create_http_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
