/*
 * Owns the mutualpowder.db file and its single mutual table, and hands one shared SQLiteOpenHelper
 * to FriendsDBApi through getinstance. The helper uses the application instance as its context.
 * onCreate runs the create statement the first time the database file is opened.
 */
package com.zalrano.paopaoshow.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class FriendsDBHelp extends SQLiteOpenHelper {

	public static final String MUTUAL_POWDER_TABLE="mutual";
	
	private static FriendsDBHelp dbHelp ;
	
	private static String db_name = "mutualpowder.db";
	
	private static int version = 1;
	//创建表，在table中有my_user_id来表明是当前登录用户的互相关注的用户
	private static final String CREATE_MUTUAL_POWDER_TABLE =
			"create table mutual(user_id int,nickname text,my_user_id int,py text,user blob,"+
			"is_new int,primary key(user_id,my_user_id))";
	
	private FriendsDBHelp() {
		super( MApplication.getInstance() , db_name, null, version);
	}
	
	/**
	 * Lazily builds the one helper; synchronized so concurrent first calls cannot each create an
	 * instance.
	 */
	public synchronized static FriendsDBHelp getinstance(){
		if( dbHelp == null ) dbHelp = new FriendsDBHelp();
		return dbHelp;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MUTUAL_POWDER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
