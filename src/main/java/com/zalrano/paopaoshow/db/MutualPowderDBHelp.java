/*
 * Opens "mutualpowder.db" through one lazily created SQLiteOpenHelper bound to the application
 * context. onCreate builds the mutual table, whose primary key (user_id, my_user_id) lets a user
 * appear once per account.
 */
package com.zalrano.paopaoshow.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class MutualPowderDBHelp extends SQLiteOpenHelper{
	public static final String MUTUAL_POWDER_TABLE="mutual";
	private static final String CREATE_MUTUAL_POWDER_TABLE="create table mutual(user_id int,nickname text,my_user_id int,py text,user blob,is_new int,primary key(user_id,my_user_id))";
	private static String db_name="mutualpowder.db";
	private static int version=1;
	private static MutualPowderDBHelp dbHelp;
	private MutualPowderDBHelp() {
		super(MApplication.getInstance(), db_name, null,version);
	}
	/**
	 * Synchronized so that concurrent first calls still create only one helper.
	 */
	public synchronized static MutualPowderDBHelp getinstance(){
		if(dbHelp==null){
			dbHelp=new MutualPowderDBHelp();
		}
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
