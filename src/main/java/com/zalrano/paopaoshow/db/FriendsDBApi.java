/*
 * Stores and reads the logged-in account's contacts in the mutual table. Each row is keyed by
 * user_id plus my_user_id and holds searchable nickname and py text, an is_new status, and the
 * whole User serialized by AsynTool into a blob. Every public method is static and synchronized on
 * the class, so calls run one at a time. Each method takes the FriendsDBHelp singleton, opens a
 * writable database, works on it and closes it before returning. Writers set is_new to 0, 1 or 2;
 * the list and search readers return only 0 or 1, while hasUserImOrFrends also accepts 2.
 */
package com.zalrano.paopaoshow.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.asynchttp.AsynTool;

import java.util.ArrayList;
import java.util.List;

public class FriendsDBApi 
{
	private static final String TAG="MutualPowderDBApi";
	
	/**
	 * Upserts one user for the current account: a select on both key columns chooses between
	 * update and insert, and is_new takes the caller's value either way. A null user returns
	 * before the database is opened. Exceptions are printed and swallowed, and the cursor and
	 * database are closed in finally.
	 */
	public synchronized static void inserOrUpdate( User user , int is_new ){
		
		if( null == user ) return;
		
		/**
		 * 根据user的id检测是否是已经存在，如果存在就更新，否则就插入。
		 */
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		int user_id = user.getId();
		
		String sql_query = "select * from mutual where user_id="+user_id+" and my_user_id="+MApplication.getInstance().getMyUser().getId();
		
		Cursor cursor = writable.rawQuery(sql_query , null);
		ContentValues values = new ContentValues();
		values.put("user_id", user.getId());
		values.put("is_new", is_new);
		values.put("my_user_id", MApplication.getInstance().getMyUser().getId() );
		values.put("nickname", user.getNickname());
		values.put("py", user.getPy());
		values.put("user", AsynTool.toByteArray(user));
		try {
			
			// A matching row exists, so all six columns are overwritten; the composite primary key
			// limits the update count to at most 1.
			if( cursor.getCount() > 0 ){
				int update = writable.update("mutual", values, "user_id="+user_id+" and my_user_id="+MApplication.getInstance().getMyUser().getId(), null);
				Log.i(TAG, "更新："+update);
			}else{
				
				long insert = writable.insert("mutual", null, values);	
				Log.i(TAG, "插入第 "+insert);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
	}
	
	/**
	 * Inserts without checking for an existing row. Because user_id and my_user_id form the
	 * primary key, a second insert for the same pair is rejected by SQLite. SQLiteDatabase.insert
	 * reports that by returning -1 rather than throwing, and the stored row is left unchanged.
	 */
	public synchronized static void inserUser( User user , int is_new ){
		
		if( null == user ) return;
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("user_id", user.getId());
		values.put("is_new", is_new);
		values.put("my_user_id", MApplication.getInstance().getMyUser().getId() );
		values.put("nickname", user.getNickname());
		values.put("py", user.getPy());
		values.put("user", AsynTool.toByteArray(user));
		try {
			writable.insert("mutual", null, values);	

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writable.close();
		}
	}
	
	
	/**
	 * Replaces only the serialized user blob of an existing row; nickname, py and is_new keep
	 * their stored values, and nothing is written when the current account has no row for this
	 * user.
	 */
	public synchronized static void upDataUser( User user  ) {
		/**
		 * 根据user的id检测是否是已经存在，如果存在就更新。
		 */
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		int user_id = user.getId();
		
		String sql_query = "select * from mutual where user_id="+user_id+" and my_user_id="+MApplication.getInstance().getMyUser().getId();
		
		Cursor cursor = writable.rawQuery(sql_query , null);

		try {
			
			if( cursor.getCount() > 0 ){
				ContentValues values = new ContentValues();
				values.put("user", AsynTool.toByteArray(user) );
				int update = writable.update("mutual", values, "user_id="+user_id+" and my_user_id="+MApplication.getInstance().getMyUser().getId(), null);
				Log.i(TAG, "更新："+update);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
	}

	/**
	 * Sets is_new to 0 when isMutual is true and to 2 otherwise. With 2 the row drops out of
	 * getMutualPowderlist and search but still counts for hasUserImOrFrends. A missing row is
	 * simply not changed and 0 is logged.
	 */
	public synchronized static void up2Mutual( boolean isMutual ,int user_id){
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		if( isMutual ){
			values.put("is_new", 0);
		}else{
			values.put("is_new", 2);
		}
		long l = writable.update("mutual", values, "user_id=? and my_user_id=?", new String[ ]{String.valueOf(user_id),String.valueOf(MApplication.getInstance().getMyUserID())});
		Log.i(TAG, "update :"+l);
		writable.close();
	}
	
	/**
	 * Returns the User deserialized from the first matching row's blob, or null when there is no
	 * row or reading it throws.
	 */
	public synchronized static User getUser( int user_id ){
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		User user = null;
		String sql_query = "select * from mutual where user_id="+user_id+" and my_user_id="+MApplication.getInstance().getMyUser().getId();
		
		Cursor cursor = writable.rawQuery( sql_query , null);
		try {
			if( cursor.moveToFirst() ){
				user = (User) AsynTool.toObject( cursor.getBlob(cursor.getColumnIndex("user")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
		return user;
	}
	
	/**
	 * Upserts a whole batch in one transaction and marks every user with is_new 1. For each user a
	 * parameterized select chooses update or insert, and that cursor is closed before the next
	 * user is handled. A null or empty list returns before the database is opened.
	 */
	public synchronized static void putUserList( List<User> powderList ){
		if( null == powderList || powderList.size() <=0 )
			return ;
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		writable.beginTransaction();
		String sql_query = "select * from mutual where  my_user_id=? and user_id=?";
		try {
			for( User user : powderList ){
				ContentValues values = new ContentValues();
				values.put("user_id", user.getId());
				Log.i( TAG, user.getId());
				values.put("my_user_id", MApplication.getInstance().getMyUser().getId() );
				values.put("nickname", user.getNickname());
				values.put("py", user.getPy());
				values.put("user", AsynTool.toByteArray(user));
				values.put("is_new", 1);
				Cursor cursor  = writable.rawQuery( sql_query , new String[]{ String.valueOf(MApplication.getInstance().getMyUserID()) ,String.valueOf( user.getId() )});
				if( cursor.getCount() > 0  ){
					writable.update( "mutual" , values, "my_user_id=? and user_id=?", new String[]{
							String.valueOf(MApplication.getInstance().getMyUserID()),String.valueOf( user.getId() )});
				}else{
					writable.insert("mutual", null, values);
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writable.setTransactionSuccessful();
			writable.endTransaction();
			writable.close();
		}
		
	}
	
	
	/**
	 * Rows marked 2 are left out; each returned nickname is also logged.
	 */
	public synchronized static List<User> getMutualPowderlist(){
		
		String sql_query = "select * from mutual where   my_user_id="+MApplication.getInstance().getMyUserID()
				+"  and (is_new=0 or is_new=1)";
		Log.i(TAG, sql_query);
		 List<User> list = getList( sql_query );
		 for( User user : list )
			 Log.i( TAG, user.getNickname() );
		return  list;
	}
	
	public synchronized static void changeNew() {
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("is_new", 1 );
		writable.beginTransaction();
		// is_new=+0 applies SQL unary plus to 0, so only rows with is_new 0 are turned into 1;
		// rows already at 1 or 2 are untouched.
		writable.update( "mutual" , values , "is_new=+0 and my_user_id="+MApplication.getInstance().getMyUser().getId(), null );
		writable.setTransactionSuccessful();
		writable.endTransaction();
		writable.close();
	}
	
	/**
	 * Matches rows whose py starts with the key or whose nickname contains it, limited to is_new 0
	 * or 1. For key zh the conditions become py like 'zh%' and nickname like '%zh%'. A null key is
	 * concatenated as the text null.
	 */
	public synchronized static List<User> search( String key ) {
		
		// 转义单引号，防止拼接进SQL的关键字破坏语句
		String safeKey = key == null ? null : key.replace("'", "''");
		String sql_query = "select * from mutual where   my_user_id="+MApplication.getInstance().getMyUser().getId()
				+" and (py like '"+safeKey+"%' or nickname like '%"+safeKey+"%') and (is_new=0 or is_new=1) ";
		List<User> list = getList(sql_query);
		return list;
	}

	/**
	 * Turns each row's user blob into a User and skips rows whose blob is null. It returns an
	 * empty list when nothing matches, and only the users read so far if deserialization throws
	 * partway. It is not synchronized itself; its callers, getMutualPowderlist and search, both
	 * are.
	 */
	private static List<User> getList( String sql ) {
		
		Log.i(TAG, sql);
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		Cursor cursor = writable.rawQuery( sql, null);
		List<User> list = new ArrayList<User>();
		try {
			if( cursor.getCount() > 0 && cursor.moveToFirst() ){
				list = new ArrayList<User>();
				do{
					byte[] blob = cursor.getBlob( cursor.getColumnIndex("user") );
					if( null != blob ){
						User user = (User) AsynTool.toObject( blob );
						list.add(user);
					}
				}while( cursor.moveToNext() );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
		return list;
	}

	/**
	 * True when the current account has a row for user_id, whatever its is_new; a failed query
	 * leaves the result false.
	 */
	public synchronized static boolean hasUser( int user_id ) {
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		
		String sql = "select * from mutual where   user_id=? and my_user_id=?";
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = writable.rawQuery(sql, new String[]{String.valueOf(user_id),String.valueOf(MApplication.getInstance().getMyUser().getId())} );
			if( cursor.getCount() > 0 )
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
		return result;
	}
	
	/**
	 * Same test as hasUser but counts only rows whose is_new is 2, 1 or 0, passed as bound
	 * arguments.
	 */
	public synchronized static boolean hasUserImOrFrends( int user_id ) {
		
		FriendsDBHelp help = FriendsDBHelp.getinstance();
		SQLiteDatabase writable = help.getWritableDatabase();
		
		String sql = "select * from mutual where   user_id=? and my_user_id=? and  (is_new=? or is_new = ? or is_new = ?)  ";
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = writable.rawQuery(sql, new String[]{String.valueOf(user_id),String.valueOf(MApplication.getInstance().getMyUser().getId()),
					"2","1","0"} );
			if( cursor.getCount() > 0 )
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			writable.close();
		}
		return result;
	}
	
}
