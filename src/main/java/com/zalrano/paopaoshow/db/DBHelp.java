/*
 * Defines the SQLite schema and version for the app's database and hands out a single shared
 * SQLiteOpenHelper. Callers get it through getInstance(), which builds it on first use with the
 * application context. onCreate builds all four tables for a new database, and onUpgrade adds the
 * columns that later schema versions introduced.
 */
package com.zalrano.paopaoshow.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class DBHelp extends SQLiteOpenHelper {
	private static DBHelp instance = null;
	private static String DB_NAME = "pps_db.db";
	/**
	 * Android compares this with the stored version; opening a database stored under a lower
	 * number runs onUpgrade with both numbers.
	 */
	private static int DB_VERSION = 11;

	private DBHelp() {
		// The application context lets the helper outlive any single screen.
		super(MApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Synchronized lazy creation means concurrent first calls still produce one instance.
	 */
	public synchronized static DBHelp getInstance(){
		if(instance == null){
			instance = new DBHelp();
		}
		return instance;
	}

	public static String TABLE_MESSAGE_POLLING = "message_polling";
	public static String TABLE_INBOX = "inbox";
	 
	/**
	 * The key (user_id, id, my_user_id) lets the same photo from one sender be stored once per
	 * receiving account.
	 */
	private static String CREATE_TABLE_INBOX = "create table if not exists "
		+ TABLE_INBOX + "(user_id INTEGER,comment_count text,id text,vote_good text,"
		+"create_time text,thumb_url_t text,thumb_url_s text,thumb_url_m text,width text,height text,expire text,"
		+"hide int,insert_time REAL,thumb_url_b text,my_user_id int,"
		+ "primary key(user_id,id,my_user_id)" + ")";
	
	
	
	public static String TABLE_COVER = "cover";
	/**
	 * One row per cover id per user; DBApi deletes a user's covers before inserting new ones to
	 * keep within this key.
	 */
	private static String CREATE_TABLE_COVER = "create table if not exists "
		+ TABLE_COVER + "(user_id  INTEGER ,covers_id int,ori text,middle text,thumb text,thumb_720 text,thumb_640 text,"
		+ "primary key(user_id,covers_id)" + ")";

	public static String TABLE_USER = "user";
	private static String CREATE_TABLE_USER = "create table if not exists "
		+ TABLE_USER
		+ 
		"(user_id INTEGER primary key,"
		
		+"nickname text,"
		+"gender text,"
		+"avatar text,"
		+"avatar_large text,"
		+"avatar_ori text,"
		+"signature text,"
		+"fans_count text,"
		+"followees_count text,"
		+"liked_count text,"
		+"photo_liked_count text,"
		+"visit_count text,"
		+"credit int,"
		+"charm int,"
		+"credit_next_lv int,"
		+"credit_lv int,"
		+"charm_lv text,"
		+"bg text,"
		+"follow text,"
		+"followed text,"
		+"like_trunk text,"
		+"can_like text,"
		+"blocking int,"
		+"type text,"
		+"birthdate text,"		
		+"rank text,"
		+"power text,"
		+"insert_time text,"
		+"py text"
		+ ")"; 
	 
	
	/**
	 * 消息轮询回复表
	 * */

	private static String CREATE_TABLE_MESSAGE_POLLING = "create table if not exists "
			+ TABLE_MESSAGE_POLLING
			+ " ("
			+ "id  INTEGER primary key AUTOINCREMENT,"
			+"comments int,"
			+"fans int,"
			+"good int,"
			+"like int,"
			+"photo int,"
			+"relation_sina int,"
			+"user_id int"
			+ ")";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a database that does not exist yet, and these definitions already include
		// the columns onUpgrade adds.
		db.execSQL(CREATE_TABLE_MESSAGE_POLLING);
		db.execSQL(CREATE_TABLE_INBOX);
		db.execSQL(CREATE_TABLE_COVER);
		db.execSQL(CREATE_TABLE_USER);
 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE " + TABLE_INBOX
					+ " ADD COLUMN insert_time REAL");
		}
		// The two cover columns are added to any database older than version 9.
		if(oldVersion<9){
			db.execSQL("ALTER TABLE " + TABLE_COVER
					+ " ADD COLUMN thumb_720 text");
			db.execSQL("ALTER TABLE " + TABLE_COVER
					+ " ADD COLUMN thumb_640 text");
		}
		// This step depends on the target version rather than the stored one, so it runs on any
		// upgrade whose target is 11.
		if(newVersion == 11){
			db.execSQL("ALTER TABLE " + TABLE_USER
					+ " ADD COLUMN insert_time text");
			db.execSQL("ALTER TABLE " + TABLE_USER
					+ " ADD COLUMN py text");
		}
 
	}

}
