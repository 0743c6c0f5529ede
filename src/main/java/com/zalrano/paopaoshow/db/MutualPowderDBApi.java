/*
 * Stores and reads users in the SQLite table "mutual", keying every row by the logged-in account's
 * ID from MApplication so that several accounts can share one database file. Each public method
 * gets the MutualPowderDBHelp singleton, opens the writable database, works on it and closes it
 * before returning. Because all public methods are static synchronized on the class, no two of
 * them run those open and close steps at the same time. Whole User objects are kept as serialized
 * blobs through AsynTool, while nickname and py are stored as plain columns so they can be
 * searched.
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

public class MutualPowderDBApi {
	private static final String TAG = "MutualPowderDBApi";
	/**
	 * Upserts one user: a select on the (user_id, my_user_id) pair decides between update and
	 * insert. A null user returns before the database is opened, and isNew is stored exactly as
	 * passed.
	 */
	public static synchronized void inserOrUpdate(User user, int isNew){
		if(user==null)
			return;
		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database=dbHelp.getWritableDatabase();
		int userID= user.getId();
		// These two columns form the table's composite primary key, so this select matches at most
		// one row.
		String sqlString = "select * from mutual where user_id=" + userID
				+ " and my_user_id=" + MApplication.getInstance().getMyUser().getId();

		Cursor cursor = database.rawQuery(sqlString, null);
		ContentValues values = new ContentValues();
		values.put("user_id", user.getId());
		values.put("is_new", isNew);
		values.put("my_user_id", MApplication.getInstance().getMyUser().getId());
		values.put("nickname", user.getNickname());
		values.put("py", user.getPy());
		values.put("user", AsynTool.toByteArray(user));

		// Errors from update or insert are printed and swallowed; the finally block closes the
		// cursor and the database either way.
		try { 		
			int i;
			long rowId;
			if (cursor.getCount() > 0) {
				i = database.update("mutual", values, "user_id="
						+ userID + " and my_user_id=" + MApplication.getInstance().getMyUser().getId(), null);
				Log.i(TAG, "更新："+ i);
			} else {
				rowId=database.insert("mutual", null, values);
				Log.i(TAG, "插入第 "+ rowId);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}
	/**
	 * Sets is_new to 0 when isup is true and to 2 otherwise; when no row exists for the pair, the
	 * update changes nothing.
	 */
	public static synchronized void up2Mutual(boolean isup,int userID){

		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database=dbHelp.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if(isup){
			values.put("is_new", 0);
		}
		else{
			values.put("is_new", 2);
		}
		database.update("mutual", values, "user_id=? and my_user_id=?",
				new String[]{String.valueOf(userID),String.valueOf(MApplication.getInstance().getMyUserID())});
		database.close();		
	}
	/**
	 * Returns the deserialized User for the pair, or null when no row exists or when reading or
	 * deserializing throws.
	 */
	public static synchronized User getUser(int userID) {
		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database = dbHelp.getWritableDatabase();
		User user = null;

		String sqlString = "select * from mutual where user_id=" + userID
				+ " and my_user_id=" + MApplication.getInstance().getMyUser().getId();

		Cursor cursor = database.rawQuery(sqlString, null);

		try {
			if (cursor.moveToFirst()) {
				byte[] Bytes = cursor.getBlob(cursor.getColumnIndex("user"));
				 user = (User) AsynTool.toObject(Bytes);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return  user;
	}
	/**
	 * Batch upsert inside one transaction, repeating the per-user select-then-update-or-insert
	 * step of inserOrUpdate. A null or empty list leaves the database unopened.
	 */
	public static synchronized void putUserList(List<User> users,int isNew){
		if(users!=null&&users.size()>0){
			MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
			SQLiteDatabase database = dbHelp.getWritableDatabase();
			User user_;

			database.beginTransaction();
			String sql_query="select * from mutual where " + " my_user_id=? and user_id=?";
			Cursor cursor;
			try {
				for (int i = 0; i < users.size(); i++) {
					user_ = users.get(i);
					ContentValues values = new ContentValues();
					values.put("user_id", user_.getId());
					Log.i(TAG, user_.getId());
					values.put("my_user_id", MApplication.getInstance().getMyUser().getId());
					values.put("nickname", user_.getNickname());
					values.put("py", user_.getPy());
					values.put("user", AsynTool.toByteArray(user_));
					values.put("is_new", isNew);
					
					cursor = database.rawQuery(sql_query, new String[] {String.valueOf(MApplication.getInstance().getMyUserID()),String.valueOf(user_.getId())});
					if(cursor.getCount()>0){
						database.update("mutual", values, "my_user_id=? and user_id=?",  new String[] {String.valueOf(MApplication.getInstance().getMyUserID()),String.valueOf(user_.getId())});
					}else{
						database.insert("mutual", null, values);
					}
					// Each lookup's cursor is closed inside the loop, so only one is open at a
					// time however long the list is.
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
			}
		}
	}
	/**
	 * Returns this account's users whose is_new equals the argument, or null when none match. A
	 * call with 0 then runs changeNew, which moves those rows to 1. A second call with 0 therefore
	 * returns only rows stored with 0 since the first call.
	 */
	public static synchronized List<User> getMutualPowderlist(int isNew) {
		String sqlString = "select * from mutual where " + "is_new="
				+ isNew + " and my_user_id=" + MApplication.getInstance().getMyUserID();
		Log.i(TAG, sqlString);
		List<User> users= getList(sqlString);
		if(isNew==0){
			changeNew();
		}
		return users;
	}

	/**
	 * Moves every is_new=0 row of the current account to 1 in one update.
	 */
	public static synchronized void changeNew() {
		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database = dbHelp.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_new", 1);
		database.beginTransaction();
		database.update(MutualPowderDBHelp.MUTUAL_POWDER_TABLE,
				values, "is_new=" + 0 + " and my_user_id="
				+ MApplication.getInstance().getMyUser().getId(), null);
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	/**
	 * Matches the key as a substring of either py or nickname, so "li" finds any nickname
	 * containing "li".
	 */
	public static synchronized List<User> search(String key) {
		// escape quotes so the key can't break out of the SQL literal
		String safeKey = key == null ? null : key.replace("'", "''");
		String sqlString = "select * from mutual" + " where "  + " " + " my_user_id="
				+ MApplication.getInstance().getMyUser().getId() + " and (py like '%"
				+ safeKey + "%' or nickname like '%" + safeKey + "%')";
		return getList(sqlString);
	}
	/**
	 * Runs the given SQL and deserializes each non-null user blob in row order. It returns null
	 * rather than an empty list when nothing matches. It is not synchronized itself; both of its
	 * callers are.
	 */
	private static List<User> getList(String sqlString) {
		Log.i(TAG, sqlString);
		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database = dbHelp.getWritableDatabase();
		List<User> list = null;
		Cursor cursor = database.rawQuery(sqlString, null);
		// Rows whose user blob is null are skipped, so the list can be shorter than the row count.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				list = new ArrayList<User>();
				do {		
					byte[] Bytes = cursor.getBlob(cursor.getColumnIndex("user"));
					if (Bytes != null) {
						User user = (User) AsynTool
								.toObject(Bytes);						
						list.add(user);
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		database.close();
		return list;
	}
	/**
	 * True only when a row exists for the pair; any exception yields false. The finally block
	 * still closes the cursor and database after either return.
	 */
	public static synchronized boolean hasUser(int userID){
		String sqlString = "select * from mutual" + " where "  + "   user_id=? and my_user_id=?";
		MutualPowderDBHelp dbHelp = MutualPowderDBHelp.getinstance();
		SQLiteDatabase database = dbHelp.getWritableDatabase();
		Cursor cursor=null;
		try{			
			cursor=database.rawQuery(sqlString, new String[]{String.valueOf(userID),String.valueOf(MApplication.getInstance().getMyUser().getId())});
			if(cursor.getCount()>0){
				return true;				
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			if(cursor!=null)
			cursor.close();
			
			database.close();
		}
		return false;
	}
}
