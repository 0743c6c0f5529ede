/*
 * Owns the maybe_know database and its maybeknow table, and exposes one shared helper through
 * getInstance. The table is keyed by user_id plus my_user_id, so each account holds at most one
 * row per suggested user. MaybeKnowDBApi builds its queries from TABLE_NAME.
 */
package com.zalrano.paopaoshow.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class MaybeKnowDB extends SQLiteOpenHelper {

	private static MaybeKnowDB instance ;
	
	private static int version = 1;
	
	private static String db_name = "maybe_know";
	
	public static String TABLE_NAME = "maybeknow";
	
	private static String CREATE_TABLE = "create table if not exists "+TABLE_NAME+" ("
			+ "my_user_id INTEGER,"
			+ "user_id INTEGER,"
			+ "user blob,"
			+ "sub_type TEXT,"
			+ "type TEXT,"
			+ "is_new INTEGER,"
			+"primary key(user_id,my_user_id))";
	
	
	private MaybeKnowDB() {
		super( MApplication.getInstance() , db_name , null , version );
	}
	
	public synchronized static MaybeKnowDB getInstance(){
		if(MaybeKnowDB.instance == null ){
			instance = new MaybeKnowDB();
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
