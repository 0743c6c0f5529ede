/*
 * Keeps chat history in a local SQLite file with two tables: record holds each message and
 * last_record holds one summary row per conversation. One lazily created helper opens the file. On
 * a fresh install onCreate builds the current schema; on an older file onUpgrade patches it step
 * by step, so both paths end with the same columns and index.
 */
package com.zalrano.paopaoshow.im.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class ImRecordDB extends SQLiteOpenHelper {
	    private static final String name = "im_record.db";
	    /**
	     * Raising this number makes the platform call onUpgrade with the stored version, so a
	     * column added to the create statements below also needs a matching step there.
	     */
	    private static final int version = 6; 
	    
	    public static final String TABLE_RECORD = "record";
	    public static final String TABLE_LAST_RECORD = "last_record";
	  
	    private static final String  CREATE_TABLE_RECORD = "create table if not exists record(receive_id text,send_id text,my_user_id text,message_id text,create_time real,send_time real,message text,state int,message_type int,message_ex text,message_type_ex int,im_img text,duration text,primary key(send_id,receive_id,message_id,my_user_id))";
	    private static final String  CREATE_INDEX_TABLE_RECORD = "create index if not exists  create_time on record(create_time)";
	    
	    private static final String  CREATE_TABLE_LAST_RECORD = "create table if not exists last_record(my_user_id text,user_id text,last_record text,unread_num int,message_type int,create_time REAL,message_id text,nickname text,ids text,primary key(user_id,my_user_id))";
	    
	    private ImRecordDB() {
	        super(MApplication.getInstance(), name, null, version);  
	    }  
	    
	    @Override  
	    public void onCreate(SQLiteDatabase db) {
	    	db.execSQL(CREATE_TABLE_RECORD);
	    	db.execSQL(CREATE_INDEX_TABLE_RECORD);
	    	db.execSQL(CREATE_TABLE_LAST_RECORD);
	        
	    }  
	      
	    @Override  
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// The steps are separate ifs, not else-ifs, so a file at version 1 runs every step in
	    	// order; no step checks for version 3, so version 3 adds nothing.
	    	if(oldVersion < 2){
	    		db.execSQL("ALTER TABLE record ADD COLUMN im_img text");
	    		db.execSQL("ALTER TABLE record ADD COLUMN duration text");
	    	}
	    	
	    	if(oldVersion < 4){
	    		db.execSQL("ALTER TABLE last_record ADD COLUMN nickname text");
	    	}	    	
  
	    	if(oldVersion < 5){
	    		db.execSQL("ALTER TABLE last_record ADD COLUMN ids text");
	    	}	 
	    		    	
	    	if(oldVersion < 6){
	    		db.execSQL(CREATE_INDEX_TABLE_RECORD);
	    	}	    	
	    }
	    
	    private static ImRecordDB db;
	    
	    public synchronized static ImRecordDB getInstance(){
	    	if(db == null){
	    		db = new ImRecordDB();
	    	}
	    	return db;
	    }
	}
