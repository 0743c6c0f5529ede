/*
 * Records suggested users for the current account in the maybeknow table and returns them as
 * NewFollwee objects. insertNewFollwee upserts a row as NEW_DATA. getNewFollweeList reads rows of
 * one status; when asked for new rows it marks the account's rows OLD_DATA and clears the have-new
 * flag in ApplicationSettings. The delete methods remove one row or all of them. All public
 * methods are static and synchronized, and each opens and closes its own database handle.
 */
package com.zalrano.paopaoshow.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.NewFollwee;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.asynchttp.AsynTool;

import java.util.ArrayList;
import java.util.List;

public class MaybeKnowDBApi {
	
	private static final String TAG = "MabyKnowDBApi";
	
	public static final int NEW_DATA = 0; //0代表新数据，1代表旧数据（已经读取过的）
	public static final int OLD_DATA = 1;
	
	
	//插入新的maybeknowfollew，0代表是新的
	public synchronized static void insertNewFollwee( User newUser, String from , String type ){
		
		// The from argument is stored in the type column and type in sub_type. getNewFollweeList
		// reads them back crosswise, so NewFollwee receives them in the order passed here. An
		// existing row is fully overwritten, which also resets it to new; a null user does
		// nothing.
		if( null != newUser ){
			String sql = "select * from " + MaybeKnowDB.TABLE_NAME + " where user_id=? and my_user_id=?" ;
			Log.i( TAG, sql );
			MaybeKnowDB db = MaybeKnowDB.getInstance();
			SQLiteDatabase writeableDatabase = db.getWritableDatabase();
			writeableDatabase.beginTransaction();
			ContentValues values =  new ContentValues();
			values.put("my_user_id", MApplication.getInstance().getMyUserID() );
			values.put("user_id" , newUser.getId() );
			values.put("user", AsynTool.toByteArray(newUser) );
			values.put("type" , from);
			values.put("sub_type" , type);
			values.put("is_new", 0);
			Cursor cursor = null;
			try{
				cursor = writeableDatabase.rawQuery(sql, new String[]{ ""+newUser.getId() , ""+ MApplication.getInstance().getMyUserID() });
				if( cursor.getCount() > 0 ){
					Log.i( TAG ,"update");
					writeableDatabase.update( MaybeKnowDB.TABLE_NAME , 
							values , "user_id=? and my_user_id=?", new String[]{ ""+newUser.getId() , ""+ MApplication.getInstance().getMyUserID() });
				}else{
					long insert = writeableDatabase.insert(MaybeKnowDB.TABLE_NAME , null, values );
					Log.i( TAG , "insert  "+insert);
				}
			}catch( Exception e ){
				Log.i( TAG, e.getMessage() );
				e.printStackTrace();
			}finally{
				if( null != cursor ){
					cursor.close();
				}
				writeableDatabase.setTransactionSuccessful();
				writeableDatabase.endTransaction();
				writeableDatabase.close();
			}
		}
	}
	
	
	/**
	 * status is compared with is_new, so NEW_DATA returns unread rows and OLD_DATA read ones.
	 */
	public synchronized static List<NewFollwee> getNewFollweeList( int status  ){
		
		String sql = "select * from "+MaybeKnowDB.TABLE_NAME+" where  my_user_id=? and is_new=?";
		List<NewFollwee> newFollweeList = new ArrayList<NewFollwee>(); 
		MaybeKnowDB db = MaybeKnowDB.getInstance();
		SQLiteDatabase  writeable = db.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = writeable.rawQuery( sql, new String[]{""+MApplication.getInstance().getMyUserID() , ""+status} );
			if( cursor.moveToFirst() ){
				do {
					String type = cursor.getString( cursor.getColumnIndex("sub_type") );
					String from = cursor.getString( cursor.getColumnIndex("type") );
					User user = (User) AsynTool.toObject( cursor.getBlob( cursor.getColumnIndex("user") ));
					NewFollwee f = new NewFollwee(from, type , user );
					newFollweeList.add( f );
				} while( cursor.moveToNext() );
			}
			/** 将被读过了的标志更新*/
			if( status == NEW_DATA ){
				ContentValues values = new  ContentValues();
				values.put("is_new", OLD_DATA );
				writeable.update( MaybeKnowDB.TABLE_NAME , values,"my_user_id=?", new String[]{""+ MApplication.getInstance().getMyUserID()});
				ApplicationSettings.setHaveNewMaybeKnow(false);
			}
			
		}catch( Exception e ){
			e.printStackTrace();
		}finally{
			if( null != cursor ){
				cursor.close();
			}
			writeable.close();
		}
		return newFollweeList;
		
	}
	
	/**
	 * This method has no catch, so a database exception reaches the caller after the handle is
	 * closed.
	 */
	public synchronized static void deleteNewFollwee( int meetMeid ){
		
		MaybeKnowDB db = MaybeKnowDB.getInstance();
		SQLiteDatabase  writeable = db.getWritableDatabase();
		try{
			writeable.delete( MaybeKnowDB.TABLE_NAME, "user_id=? and my_user_id=?", new String[]{""+meetMeid , ""+ MApplication.getInstance().getMyUserID() }  );
		}finally{
			writeable.close();
		}
		
	}
	
	/**
	 * Deletes every suggestion of the current account; other accounts' rows stay.
	 */
	public synchronized static void cleanNewFollwee(){
		
		MaybeKnowDB db = MaybeKnowDB.getInstance();
		SQLiteDatabase  writeable = db.getWritableDatabase();
		try{
			writeable.delete( MaybeKnowDB.TABLE_NAME, " my_user_id=?" , new String[]{""+MApplication.getInstance().getMyUserID() }  );
		}finally{
			writeable.close();
		}
		
	}
}
