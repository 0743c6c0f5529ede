/*
 * Stores and reads the local inbox of received photos and a cache of user profiles with their
 * cover images in SQLite, using the shared helper from DBHelp.getInstance(). Public methods are
 * static and synchronized on this class, so calls run one at a time. Each public method opens its
 * own database handle and closes it before returning. Inbox queries are scoped to the signed-in
 * account's id as the my_user_id column. Profile writes go through insertOrUpdataUser, which
 * stamps insert_time; getUser(Context, User) uses that stamp to choose between the stored profile
 * and the caller's copy.
 */
package com.zalrano.paopaoshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @category sqlite数据库 关于用户的api
 * 
 */
public class DBApi {
	private static final String TAG = "DBApi";
	 

	/**
	 *  清理收件箱
	 * @return 删除的行数
	 */
	public static synchronized int cleanInbox(){
		DBHelp dbHelp = DBHelp.getInstance();
		SQLiteDatabase sqlitedatabase = dbHelp.getWritableDatabase();
		// Only rows whose my_user_id is the signed-in user's id are deleted, so inbox rows kept
		// for other accounts on the device remain; the returned count comes straight from
		// SQLiteDatabase.delete.
		int num = sqlitedatabase.delete(DBHelp.TABLE_INBOX, "my_user_id="+MApplication.getInstance().getMyUser().getId(), null);
		sqlitedatabase.close();
		return num;
	}
	
	/**
	 * 获取 收件箱中某个用户的图片集（最多20张）
	 * 
	 * */
	public static synchronized ReceivedPhotoItem getReceivedPhoto(Context context,int user_id) {
		// Selects this sender's photos to the current account, skipping rows with hide = 1, newest
		// insert_time first; LIMIT 0,20 means offset 0 and at most 20 rows.
		String PHOTOS_SQL = "SELECT * FROM " + DBHelp.TABLE_INBOX + 
		" WHERE user_id=" + user_id + " and my_user_id="+MApplication.getInstance().getMyUser().getId()
		+ " and hide<>1  "
		+ " order by insert_time DESC LIMIT 0,20";
		
		ReceivedPhotoItem receivedPhotoItem = new ReceivedPhotoItem(); 
		List<PhotoGoodCommentItem.Photo> list = new ArrayList<PhotoGoodCommentItem.Photo>(); 
		DBHelp dbHelp = DBHelp.getInstance(); 
		SQLiteDatabase sqliteDatabase = dbHelp.getReadableDatabase();
		// The photo query and every per-row user lookup run inside one transaction on the same
		// handle; it is marked successful only after the cursor is closed.
		sqliteDatabase.beginTransaction();
		
		Cursor cursor = sqliteDatabase.rawQuery(PHOTOS_SQL, null);
		// The count is that of the limited cursor, so it is at most 20 even when more rows are
		// stored for this sender.
		receivedPhotoItem.setNum(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String comment_count = cursor.getString(cursor.getColumnIndex("comment_count"));
				String vote_good = cursor.getString(cursor.getColumnIndex("vote_good"));
				String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				String thumb_url_t = cursor.getString(cursor.getColumnIndex("thumb_url_t"));
				String thumb_url_s = cursor.getString(cursor.getColumnIndex("thumb_url_s"));
				String thumb_url_m = cursor.getString(cursor.getColumnIndex("thumb_url_m"));
				String thumb_url_b = cursor.getString(cursor.getColumnIndex("thumb_url_b"));
				String width = cursor.getString(cursor.getColumnIndex("width")); 
				String height = cursor.getString(cursor.getColumnIndex("height")); 
				String expire = cursor.getString(cursor.getColumnIndex("expire")); 
				
				
				PhotoGoodCommentItem.Photo photo = receivedPhotoItem.getData();
				photo.setComment_count(comment_count);
				photo.setCreate_time(create_time);
				// expire, height, id, vote_good and width are stored as text and parsed with
				// Integer.valueOf; a null or non-numeric value throws NumberFormatException here.
				photo.setExpire(Integer.valueOf(expire));
				photo.setHeight(Integer.valueOf(height));
				photo.setId(Integer.valueOf(id));
				photo.setThumb_url_m(thumb_url_m);
				photo.setThumb_url_b(thumb_url_b);
				photo.setThumb_url_s(thumb_url_s);
				photo.setThumb_url_t(thumb_url_t);
				photo.setVote_good(Integer.valueOf(vote_good));
				photo.setWidth(Integer.valueOf(width));
				// The sender's profile is looked up again for every row through the private
				// getUser on the same open handle; it is null when the user table has no row for
				// user_id.
				photo.setUser(getUser(sqliteDatabase, user_id));
				
				list.add(photo);
			} while (cursor.moveToNext());
		}
		
		receivedPhotoItem.setList(list); 
		// The item also carries the sender's profile, which stays null when no cached user row
		// exists.
		receivedPhotoItem.setUser(getUser(sqliteDatabase, user_id));
		cursor.close();
		sqliteDatabase.setTransactionSuccessful();
		sqliteDatabase.endTransaction();
		sqliteDatabase.close();
		
		return receivedPhotoItem;
	} 
	
	
	/**
	 * 获取 消息轮询的用户ID 
	 * 
	 * */
	public static synchronized java.util.LinkedHashMap<Integer, Integer> getPollingUserIdList( ) { 
		
		// Key and value are both the sender id. Rows come newest first, and a LinkedHashMap keeps
		// a key where it was first put, so each sender appears once, in the order of their newest
		// message. Example: rows (5, t=30), (7, t=20), (5, t=10) give the order 5, 7.
		java.util.LinkedHashMap<Integer, Integer>linkedHashMap = new java.util.LinkedHashMap<Integer, Integer>();
		// Unlike getReceivedPhoto, there is no hide filter, so senders whose rows are all hidden
		// are still listed.
		String USER_INBOX_SQL = "SELECT user_id FROM " + DBHelp.TABLE_INBOX + " where my_user_id="+
				MApplication.getInstance().getMyUserID()+" order by insert_time DESC";
		
		DBHelp dbHelp = DBHelp.getInstance(); 
		SQLiteDatabase sqListeDatabase = dbHelp.getReadableDatabase();
		sqListeDatabase.beginTransaction();
		
		Cursor cursor = sqListeDatabase.rawQuery(USER_INBOX_SQL, null);
		
		if (cursor.moveToFirst()) {
			do {
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				linkedHashMap.put(user_id, user_id); 
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqListeDatabase.setTransactionSuccessful();
		sqListeDatabase.endTransaction();
		sqListeDatabase.close();
		
		return linkedHashMap;
	}
	
	/**
	 * 获取 用户的数据（包含封面）
	 * @param sqliteDatabase
	 * @param user_id
	 */
	private synchronized static User getUser(SQLiteDatabase sqliteDatabase, int user_id) { 
		// Works on the caller's open handle and never closes it. Returns null when no user row
		// matches; otherwise it returns a User filled from the row, plus any covers.
		String USER_SQL = "SELECT * FROM " + DBHelp.TABLE_USER + " WHERE user_id=" + user_id;
		Cursor cursor = sqliteDatabase.rawQuery(USER_SQL, null);
		User user = null;
		
		// user_id is the table's primary key, so at most one row can match and only the first is
		// read.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				user = new User();
				user.setId(user_id);
				
				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				String gender = cursor.getString(cursor.getColumnIndex("gender"));
				String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				String avatar_large = cursor.getString(cursor.getColumnIndex("avatar_large"));
				String avatar_ori = cursor.getString(cursor.getColumnIndex("avatar_ori"));
				String signature = cursor.getString(cursor.getColumnIndex("signature"));
				String fans_count = cursor.getString(cursor.getColumnIndex("fans_count"));
				String followees_count = cursor.getString(cursor.getColumnIndex("followees_count"));
				String liked_count = cursor.getString(cursor.getColumnIndex("liked_count"));
				String photo_liked_count = cursor.getString(cursor.getColumnIndex("photo_liked_count"));
				String visit_count = cursor.getString(cursor.getColumnIndex("visit_count"));
				int credit = cursor.getInt(cursor.getColumnIndex("credit"));
				int charm = cursor.getInt(cursor.getColumnIndex("charm"));
				int credit_next_lv = cursor.getInt(cursor.getColumnIndex("credit_next_lv"));
				String credit_lv = cursor.getString(cursor.getColumnIndex("credit_lv"));
				String charm_lv = cursor.getString(cursor.getColumnIndex("charm_lv"));
				String bg = cursor.getString(cursor.getColumnIndex("bg"));
				String follow = cursor.getString(cursor.getColumnIndex("follow"));
				String followed = cursor.getString(cursor.getColumnIndex("followed"));
				String like_trunk = cursor.getString(cursor.getColumnIndex("like_trunk"));
				String can_like = cursor.getString(cursor.getColumnIndex("can_like"));
				String blocking = cursor.getString(cursor.getColumnIndex("blocking"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String birthdate = cursor.getString(cursor.getColumnIndex("birthdate"));
				String rank = cursor.getString(cursor.getColumnIndex("rank"));
				String power = cursor.getString(cursor.getColumnIndex("power"));
				String py = cursor.getString(cursor.getColumnIndex("py"));
				String temp = cursor.getString(cursor.getColumnIndex("insert_time"));
				// A missing insert_time, as in rows written before the column existed, counts as
				// 0, so such a profile is treated as older than any stamped copy.
				if (temp == null) {
					temp = "0";
				}
				long insert_time = Long.valueOf(temp);
				
				user.setNickname(nickname);
				user.setInsert_time(insert_time);
				user.setAvatar(avatar);
				user.setAvatar_large(avatar_large);
				user.setAvatar_ori(avatar_ori);
				user.setBg(bg);
				user.setPy(py);
				user.setBirthdate(birthdate);
				user.setBlocking(blocking);
				user.setCan_like(can_like);
				user.setCharm(String.valueOf(charm));
				user.setCharm_lv(String.valueOf(charm_lv));
				user.setCredit(String.valueOf(credit));
				user.setCredit_lv(credit_lv);
				user.setCredit_next_lv(String.valueOf(credit_next_lv));
				user.setFans_count(fans_count);
				user.setFollow(follow);
				user.setFollowed(followed);
				user.setFollowees_count(followees_count);
				user.setGender(gender);
				user.setLike_trunk(like_trunk);
				user.setLiked_count(liked_count); 
				user.setNickname(nickname);
				user.setPhoto_liked_count(photo_liked_count);
				user.setPower(power);
				user.setRank(rank);
				user.setSignature(signature);
				user.setType(type);
				user.setVisit_count(visit_count);
				
				// user_id 对应的 多个用户封面
				
				String COVER_SQL = "SELECT * FROM " + DBHelp.TABLE_COVER + " WHERE user_id=" + user_id;
			    // The profile cursor is closed before the variable is reused for the cover query;
			    // the close after the if-blocks then closes whichever cursor is current.
			    cursor.close();
				cursor = sqliteDatabase.rawQuery(COVER_SQL, null);
								
				if (null != cursor) { 
					if (cursor.getCount()>0) {
						// The cover array is requested with the row count, and i advances once per
						// row, so covers[i] is filled in cursor order.
						User.Covers[] covers = user.getCovers(cursor.getCount()); 
						if (cursor.moveToFirst()) {
							int i = 0;
							do {
								String cover_id = cursor.getString(cursor.getColumnIndex("covers_id"));
								String ori = cursor.getString(cursor.getColumnIndex("ori"));
								String middle = cursor.getString(cursor.getColumnIndex("middle"));
								String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
								String thumb_640 = cursor.getString(cursor.getColumnIndex("thumb_640"));
								String thumb_720 = cursor.getString(cursor.getColumnIndex("thumb_720"));
								
								covers[i].setId(cover_id);
								covers[i].setOri(ori);
								covers[i].setMiddle(middle);
								covers[i].setThumb(thumb);
								covers[i].setThumb_640(thumb_640);
								covers[i].setThumb_720(thumb_720);
								
								i++;
							} while (cursor.moveToNext());
							
							user.setCovers(covers);	
						}	
					}
				}	
			}
		}
		
		cursor.close();
		
		return user;
	}

 
	/**从数据库获取用户，数据库中没有或较旧时返回传入的用户*/
	public static synchronized User getUser(Context context, User userTemp) { 
		// Opens a handle only for the lookup and closes it before the freshness check.
		DBHelp dbHelp = DBHelp.getInstance(); 
	 
		SQLiteDatabase sqliteDatabase = dbHelp.getReadableDatabase();
		User user = getUser(sqliteDatabase,userTemp.getId());
		 
		sqliteDatabase.close();
		
		// The caller's copy wins when nothing is cached or the cached stamp is older. Example: a
		// stored insert_time of 1000 against a passed 2000 returns the passed user; equal stamps
		// keep the stored one.
		if (null==user || user.getInsert_time() < userTemp.getInsert_time()) {
			user = userTemp;
		} 
		return user;
	}
	
	/**清理用户表*/
	public static synchronized void cleanUser(){
		DBHelp dbHelp = DBHelp.getInstance(); 
		SQLiteDatabase sqliteDatabase = dbHelp.getReadableDatabase();
		// Empties the whole user table for every account; the cover table is not touched.
		sqliteDatabase.delete(DBHelp.TABLE_USER, null, null);
		sqliteDatabase.close();
	}
	
	/**批量插入或更新用户*/
	public static synchronized void batchInsert(ArrayList<User> list) {
		DBHelp dbHelp = DBHelp.getInstance(); 
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		// All inserts and updates for the list share one transaction and are committed together
		// once the loop finishes.
		sqLiteDatabase.beginTransaction();
		
		for(User user : list){
			insertOrUpdataUser(sqLiteDatabase, user);
		}
		
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
	}
 
	/**保存一个用户到sql中*/
	public static synchronized void userSaveToSQL(Context context, User user) { 
		DBHelp dbHelp = DBHelp.getInstance(); 
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		// This is the single-user form of batchInsert: one transaction around one
		// insertOrUpdataUser call.
		sqLiteDatabase.beginTransaction();
		
		insertOrUpdataUser(sqLiteDatabase, user);
		
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
	}
	
	/**数据库中没有该用户则 insert，已存在则 update */
	public static synchronized void insertOrUpdataUser(SQLiteDatabase sqLiteDatabase,User user){
		// Uses the caller's open handle and neither starts a transaction nor closes the handle, so
		// callers choose how writes are grouped.
		int user_id = user.getId();
		String nickname = user.getNickname(), bg = user.getBg(),
				 birthdate = user.getBirthdate(),
				 avatar_large = user.getAvatar_large(),
				 avatar_ori = user.getAvatar_ori(), avatar = user.getAvatar();

		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("nickname", nickname);
		values.put("gender", user.getGender());
		values.put("avatar", avatar);
		values.put("avatar_large", avatar_large);
		values.put("avatar_ori", avatar_ori);
		values.put("signature", user.getSignature());
		values.put("fans_count", user.getFans_count());
		values.put("followees_count", user.getFollowees_count());
		values.put("liked_count", user.getLiked_count());
		values.put("photo_liked_count", user.getPhoto_liked_count());
		values.put("visit_count", user.getVisit_count());
		values.put("credit", user.getCredit());
		values.put("charm", user.getCharm());
		values.put("credit_next_lv", user.getCredit_next_lv());
		values.put("credit_lv", user.getCredit_lv());
		values.put("charm_lv", user.getCharm_lv());
		values.put("bg", bg);
		values.put("follow", user.getFollow());
		values.put("followed", user.getFollowed());
		values.put("like_trunk", user.getLike_trunk());
		values.put("can_like", user.getCan_like());
		values.put("blocking", user.getBlocking());
		values.put("type", user.getType());
		values.put("birthdate", birthdate);
		values.put("rank", user.getRank());
		values.put("power", user.getPower());
		values.put("py", user.getPy());
		// Every write stamps the current time as text; getUser(Context, User) compares this stamp
		// after reading it back with Long.valueOf.
		values.put("insert_time", String.valueOf(System.currentTimeMillis()));

		// 判断用户是否存在
		String USER_SQL = "SELECT user_id FROM " + DBHelp.TABLE_USER + " where user_id=" + user.getId();
		Cursor cursor = sqLiteDatabase.rawQuery(USER_SQL, null);
		Log.i(TAG, user.getId() + " 是否存在" + cursor.getCount());
		// An existing row is updated in place. Otherwise the row is inserted, and a failed
		// insertOrThrow is only printed, so the cover step below still runs.
		if (cursor.moveToFirst()) {
			sqLiteDatabase.update(DBHelp.TABLE_USER, values, "user_id=" + user.getId(),null);
		} else {
			try {
				
				sqLiteDatabase.insertOrThrow(DBHelp.TABLE_USER, null,values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();

		/**
		 * 用户 封面 保存到 数据库
		 * */
		if (null != user.getCovers()) {
			// Covers are written only when the array is non-null and non-empty; a null or empty
			// array leaves the stored covers as they were.
			if (user.getCovers().length > 0) {
				// 先清除 该用户在 数据库没有更新的 封面  然后跟新
				String DELETE_USER_SQL = "user_id="+ user.getId();
				// All stored covers for this user are deleted first, so a cover missing from the
				// new array does not linger under the (user_id, covers_id) key.
				sqLiteDatabase.delete(DBHelp.TABLE_COVER, DELETE_USER_SQL, null);

				// 插入  user_id对应的  多个 用户封面
				for (int i = 0; i < user.getCovers().length; i++) {
					User.Covers covers = user.getCovers()[i];
					values = new ContentValues();
					values.put("user_id", user_id);

					values.put("covers_id", covers.getId());
					values.put("ori", covers.getOri());
					values.put("middle", covers.getMiddle());
					values.put("thumb", covers.getThumb());
					values.put("thumb_640", covers.getThumb_640());
					values.put("thumb_720", covers.getThumb_720());

					Log.i(TAG,user.getId() + "  " + covers.getId());
					try {
						// insert, unlike insertOrThrow, reports a failed row by returning -1
						// instead of throwing; for example, a covers_id repeated in the array
						// fails on its second insert.
						sqLiteDatabase.insert(DBHelp.TABLE_COVER, null, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
					 
				}
			}
		}
	}
}
