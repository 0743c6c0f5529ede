package com.zalrano.paopaoshow.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.beans.LastIMRecordItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.db.FriendsDBApi;
import com.zalrano.paopaoshow.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * All methods are static and synchronized on this class, so only one runs at a time. Each opens
 * the writable database itself and closes it before returning. Every query is limited to the
 * signed-in account through my_user_id.
 */
public class ImRecordDBApi {

	private static final String TAG = "ImRecordDBApi";

	/**
	 * 插入或更新一条聊天记录
	 */
	public synchronized static void insertIMrecord(IMRecordItem item, long senddate, int state) {

	
		// A record is identified by message_id plus my_user_id. A repeated message_id never
		// inserts a second row. The existing row changes only when state is 5, and then only
		// send_time and state.
		final String SELECTED_MESSAGE_ITEM = "select * from record where  message_id=? and my_user_id=? ";

		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		db.beginTransaction();
		Cursor cursor = null;

		Log.i(TAG, "插入 开始");
		Log.i("insert_db", "插入或者更新聊天记录" + item.toString());

		try {
			cursor = db.rawQuery(SELECTED_MESSAGE_ITEM, new String[] { item.getMessage_id(),MApplication.getInstance().getMyUserID() +""});

			/**
			 * 消息记录存在
			 */
			if (cursor.getCount() > 0) {

				Log.i(TAG, item.getMessage_id() + "存在");

				/**
				 * 仅在 state 为 5 时更新发送时间和状态
				 */
				if (state == 5 ) {
					contentValues.put("send_time", senddate);
					contentValues.put("state", state);
					int up = db.update("record", contentValues, "message_id=? and my_user_id=?", new String[] { item.getMessage_id() ,MApplication.getInstance().getMyUserID() +""});
					Log.i(TAG, up);
					Log.i(TAG, "更新 OK");

				}

			}
			/**
			 * 消息记录不存在： 插入一条记录
			 */
			else {
				contentValues.put("receive_id", item.getReceive_id());
				contentValues.put("send_id", item.getSend_user_id());
				contentValues.put("message_id", item.getMessage_id());
				contentValues.put("message", item.getMessage());
				contentValues.put("create_time", item.getCreate_time());
				contentValues.put("state", state);
				contentValues.put("message_type", item.getMessage_type());
				contentValues.put("my_user_id", MApplication.getInstance().getMyUserID() + "");
				contentValues.put("send_time", senddate);
				contentValues.put("message_type_ex", item.getMessage_type_ex());
				contentValues.put("message_ex", item.getMessage_ex());
				contentValues.put("im_img", item.getUrl());
				contentValues.put("duration", item.getDuration());
				
				long id = db.insert("record", null, contentValues);

				Log.i(TAG, id);
				Log.i(TAG, "insertIMrecord 插入 OK  my_user_id :" + contentValues.getAsString("my_user_id"));
			}

			// Reached only when nothing threw. Otherwise endTransaction in the finally block rolls
			// back the insert or update.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 获取当前用户所有 state 为 3 的消息记录
	 */
	public synchronized static List<IMRecordItem> getRecordListSendField() {
		// Returns state 3 rows of the current account. Only the text and id fields are filled;
		// im_img and duration are not read.
		final String SELECTED_MESSAGE = "select * from record where state=? and my_user_id=? ";

		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		List<IMRecordItem> datas = new ArrayList<IMRecordItem>();
		try {
			cursor = db.rawQuery(SELECTED_MESSAGE, new String[] { String.valueOf(3), String.valueOf(MApplication.getInstance().getMyUserID()) });

			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {

						int receive_id = cursor.getInt(cursor.getColumnIndex("receive_id"));
						int send_id = cursor.getInt(cursor.getColumnIndex("send_id"));
						String message_id = cursor.getString(cursor.getColumnIndex("message_id"));
						String message = cursor.getString(cursor.getColumnIndex("message"));
						long time = cursor.getLong(cursor.getColumnIndex("create_time"));
						long send_serve_time = cursor.getLong(cursor.getColumnIndex("send_time"));
						int state = cursor.getInt(cursor.getColumnIndex("state"));
						int type = cursor.getInt(cursor.getColumnIndex("message_type"));
						int message_type_ex = cursor.getInt(cursor.getColumnIndex("message_type_ex"));
						String message_ex = cursor.getString(cursor.getColumnIndex("message_ex"));

						IMRecordItem record = new IMRecordItem();
						record.setCreate_time(time);
						record.setMessage(message);
						record.setMessage_id(message_id);
						record.setReceive_id(receive_id);
						record.setSend_user_id(send_id);
						record.setSend_time(send_serve_time);
						record.setState(state);
						record.setMessage_type(type);
						record.setMessage_ex(message_ex);
						record.setMessage_type_ex(message_type_ex);

						datas.add(record);

					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return datas;

	}

	/**
	 * 获取与某个用户的所有聊天记录
	 */
	public synchronized static List<IMRecordItem> getRecordList(int id) {

		// The six message_type placeholders are bound to 6, 12, 7, 14, 15 and 18, so the argument
		// array must keep nine values in this order. For another user, messages in both directions
		// match.
		String SELECTED_MESSAGE = "select * from record where (receive_id=? or send_id=?) and my_user_id=? and (message_type=? or  message_type=? or message_type=? or message_type=? or message_type=? or message_type=?)";
		
		// When id is the current account, receive_id and send_id must both equal it, so only
		// messages to oneself match. Only this variant orders by create_time.
		if(id == MApplication.getInstance().getMyUserID()){
			SELECTED_MESSAGE = "select * from record where (receive_id=? and send_id=?) and my_user_id=? and (message_type=? or  message_type=? or message_type=? or message_type=? or message_type=? or message_type=?) order by create_time asc";
		}
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		
		List<IMRecordItem> data = new ArrayList<IMRecordItem>();
		try {
			cursor = db.rawQuery(SELECTED_MESSAGE, new String[] { 
					String.valueOf(id), 
					String.valueOf(id),
					String.valueOf(MApplication.getInstance().getMyUser().getId()),   //我的id
					String.valueOf(6),
					String.valueOf(12),String.valueOf(7),
					String.valueOf(14),String.valueOf(15),
					String.valueOf(18)
			});

			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {

						int receive_id = cursor.getInt(cursor.getColumnIndex("receive_id"));
						int send_id = cursor.getInt(cursor.getColumnIndex("send_id"));
						String message_id = cursor.getString(cursor.getColumnIndex("message_id"));
						String message = cursor.getString(cursor.getColumnIndex("message"));
						long time = cursor.getLong(cursor.getColumnIndex("create_time"));
						long send_serve_time = cursor.getLong(cursor.getColumnIndex("send_time"));
						int state = cursor.getInt(cursor.getColumnIndex("state"));
						int type = cursor.getInt(cursor.getColumnIndex("message_type"));
						int message_type_ex = cursor.getInt(cursor.getColumnIndex("message_type_ex"));
						String im_url = cursor.getString(cursor.getColumnIndex("im_img"));
						String duration = cursor.getString(cursor.getColumnIndex("duration"));

						IMRecordItem item = new IMRecordItem();
						item.setUrl(im_url);
						// An image path of two or more characters gives image state 1. Null, empty
						// or one-character paths give state 2.
						if(im_url!=null&&im_url.length()>1){
							item.setImgState(1);
						}else{
							item.setImgState(2);
						}
						item.setDuration(duration);
						item.setCreate_time(time);
						item.setMessage(message);
						item.setMessage_type_ex(message_type_ex);
						item.setMessage_id(message_id);
						item.setReceive_id(receive_id);
						item.setSend_user_id(send_id);
						item.setSend_time(send_serve_time);
						item.setState(state);
						item.setMessage_type(type);
						Log.i("insert_db", "获取一个用户的聊天记录:" + item.toString());

						data.add(item);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		
		// Runs after this method has closed its database, since cleanUserUnReadRecord opens and
		// closes its own. Reading a conversation therefore resets its unread count.
		cleanUserUnReadRecord(id);
		return data;
	}
	
	
	
	/**
	 * 分页获取与某个用户的聊天记录，每次最多 20 条。
	 * lastTime[0] 小于 1 表示首次加载，lastTime[1] 保存本页最早一条的创建时间。
	 */
	public synchronized static List<IMRecordItem> getRecordList20(int id,Long []lastTime) {

		// lastTime is read and written and needs at least two elements. lastTime[0] below 1
		// selects the first page, and lastTime[1] carries the oldest create_time of the page just
		// read.
		String SELECTED_MESSAGE_FIRST = "select * from record where ((receive_id=? or send_id=?)  and my_user_id=? and (message_type=? or  message_type=? or message_type=? or message_type=? or message_type=? or message_type=?)) order by create_time desc  limit 20";
		
		
		
		// Later pages use a strict create_time < lastTime[1], so they start just before the oldest
		// row of the previous page.
		String SELECTED_MESSAGE = "select * from record where (receive_id=? or send_id=?)  and my_user_id=? and (message_type=? or message_type=? or message_type=? or message_type=? or message_type=? or message_type=?) and create_time < ?  order by create_time desc  limit 20";
		
		if(id == MApplication.getInstance().getMyUserID()){
			SELECTED_MESSAGE_FIRST = "select * from record where ((receive_id=? and send_id=?)  and my_user_id=? and (message_type=? or  message_type=? or message_type=? or message_type=? or message_type=? or message_type=?)) order by create_time desc  limit 20";
			
			
			
			SELECTED_MESSAGE = "select * from record where (receive_id=? and send_id=?)  and my_user_id=? and (message_type=? or message_type=? or message_type=? or message_type=? or message_type=? or message_type=?) and create_time < ?  order by create_time desc  limit 20";
		}
		
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		
		List<IMRecordItem> data = new ArrayList<IMRecordItem>();
		try {
			//首次加载
			if( lastTime[0] < 1 ){
				cursor = db.rawQuery(SELECTED_MESSAGE_FIRST, new String[] { 
						String.valueOf(id),
						String.valueOf(id),
						String.valueOf(MApplication.getInstance().getMyUser().getId()),
						String.valueOf(6),
						String.valueOf(12),String.valueOf(7),
						String.valueOf(14),String.valueOf(15),
						String.valueOf(18)
				});
				Log.i(TAG, "首次");
			}
			else{
				Log.i(TAG, "非首次");
				 cursor = db.rawQuery(SELECTED_MESSAGE, new String[] { 
							String.valueOf(id),
							String.valueOf(id),
							String.valueOf(MApplication.getInstance().getMyUser().getId()),
							String.valueOf(6),
							String.valueOf(12),String.valueOf(7),
							String.valueOf(14),String.valueOf(15),
							String.valueOf(18),String.valueOf(lastTime[1])
					});
			}
			

			// When the query returns no rows, lastTime is left unchanged, so a first-load call
			// stays a first load.
			if (cursor.getCount() > 0) {
				// Rows arrive newest first, 20 at most, and this loop walks from the last row
				// back, so the returned list is oldest first. Example: rows with create_time 119
				// down to 100 are added as 100, 101 … 119, lastTime[1] becomes 100 and lastTime[0]
				// becomes 1.
				if (cursor.moveToLast()) {
					boolean is_set_last_time = false;
					do {

						int receive_id = cursor.getInt(cursor.getColumnIndex("receive_id"));
						int send_id = cursor.getInt(cursor.getColumnIndex("send_id"));
						String message_id = cursor.getString(cursor.getColumnIndex("message_id"));
						String message = cursor.getString(cursor.getColumnIndex("message"));
						long time = cursor.getLong(cursor.getColumnIndex("create_time"));
						long send_serve_time = cursor.getLong(cursor.getColumnIndex("send_time"));
						int state = cursor.getInt(cursor.getColumnIndex("state"));
						int type = cursor.getInt(cursor.getColumnIndex("message_type"));
						int message_type_ex = cursor.getInt(cursor.getColumnIndex("message_type_ex"));	
						String im_url = cursor.getString(cursor.getColumnIndex("im_img"));
						String duration = cursor.getString(cursor.getColumnIndex("duration"));
					
						IMRecordItem item = new IMRecordItem();
						item.setUrl(im_url);
						if(im_url!=null&&im_url.length()>1){
							item.setImgState(1);
						}else{
							item.setImgState(2);
						}
						item.setDuration(duration);
						item.setCreate_time(time);
						item.setMessage(message);
						item.setMessage_type_ex(message_type_ex);
						item.setMessage_id(message_id);
						item.setReceive_id(receive_id);
						item.setSend_user_id(send_id);
						item.setSend_time(send_serve_time);
						item.setState(state);
						item.setMessage_type(type);
						
						data.add(item);
						
						// The first row visited is the oldest on this page, so only that row sets
						// lastTime[1].
						if(!is_set_last_time){
							lastTime[1] = time;
							
							Log.i("insert_db", "create_time:"+time);
							is_set_last_time = true;
						}
						
						
						Log.i("insert_db", "message:"+item.getMessage() +"create_time:"+ time);
						
						if(lastTime[0] < 1){
							lastTime[0] = 1L;
						}
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		
		cleanUserUnReadRecord(id);
		return data;
	}

	/**
	 * 判断之前有没有给该用户发送过消息
	 */
	public static synchronized boolean hasSendToSomeUser(int user_id){
		// Matches only rows where user_id is the receiver, so messages only received from that
		// user do not count.
		String sql = "select * from record where receive_id=?  and my_user_id=? ";
		
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, new String[] { "" + user_id,"" + MApplication.getInstance().getMyUserID()});

		
		// The database is closed on every return path, and the cursor too whenever it exists.
		if (cursor == null) {
			db.close();
			return false;
		}

		if (cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return true;
		}else{
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return false;
		}
	}
	
	/**
	 * 插入或更新与某个用户的最后一条消息
	 */
	public synchronized static void insertUpdateLastIMRecord(Message msg,int type,String nickNames ,String ids){
		Log.i("IM_DB", type);
		Log.i("IM_DB", msg.toXML());
		
		LastIMRecordItem item = new LastIMRecordItem();
		// User ids are the numeric part of the address before '@'. A non-numeric part throws
		// NumberFormatException before the database is opened.
		int sendId = Integer.valueOf(msg.getFrom().split("@")[0]);
		int targetId = Integer.valueOf(msg.getTo().split("@")[0]);
		
		// A message from the current account to itself leaves last_record unchanged.
		if(MApplication.getInstance().getMyUser().getId() ==  sendId 
				&& MApplication.getInstance().getMyUser().getId() ==  targetId)
			return;
		
		// The conversation is stored under the other party: the receiver for outgoing messages,
		// the sender for incoming ones.
		if(MApplication.getInstance().getMyUser().getId() == sendId){
			item.setUser_id(targetId);
		}else{
			item.setUser_id(sendId);
		}
		
		String sql = "select * from last_record where my_user_id=? and user_id=?";
		String sql_update = "update last_record set last_record=?,unread_num=?,create_time=? where my_user_id=? and user_id=?";
		
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		
		// Outgoing messages start at zero unread, incoming ones at one.
		if(MApplication.getInstance().getMyUser().getId() == sendId){
			item.setUnread_num(0);
		}else{
			item.setUnread_num(1);
		}
		
		// For types 15, 18 and 14 the preview is a localized string resource instead of the
		// message body.
		if(type == 15 || type == 18 ){
			item.setLast_text(MApplication.getInstance().getString(R.string.im_img));
		}else if(type == 14){
			item.setLast_text(MApplication.getInstance().getString(R.string.version_low));
		}else{
			item.setLast_text(msg.getBody());
		}
		
		item.setMessage_id(msg.getPacketID());
		
		contentValues.put("my_user_id", MApplication.getInstance().getMyUserID());
		contentValues.put("user_id", item.getUser_id());
		contentValues.put("unread_num", item.getUnread_num());
		// The delayed-delivery stamp is used when present, so a message delivered late keeps its
		// original time. Otherwise the current time is used.
		DelayInformation inf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
		Date s = null;
		if(inf != null){
			s =inf.getStamp();
		}else{
			s = new Date(); 
		}
		contentValues.put("create_time", s.getTime());
		contentValues.put("message_type", type);
		contentValues.put("message_id",  item.getMessage_id());
		contentValues.put("nickname", nickNames);
		contentValues.put("ids", ids);
		// On insert, a null preview is stored as an empty string.
		if(item.getLast_text() != null){
				contentValues.put("last_record", item.getLast_text());
		}else{
			contentValues.put("last_record", "");
		}
				
	
		// This lookup runs before beginTransaction, so it is outside the transaction.
		Cursor cursor = db.rawQuery(
				sql,
				new String[] {
						String.valueOf(MApplication.getInstance().getMyUser().getId()),
						String.valueOf(item.getUser_id()) });
		db.beginTransaction();
		Log.i(TAG, "1");
		try {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Example: a row holding unread_num 2 that gets another incoming message is
				// updated to 3. Any outgoing message resets it to 0.
				int mx = 1;
				if(MApplication.getInstance().getMyUser().getId() ==  sendId){
					mx = 0 ;
				}else{
					mx += cursor.getInt(cursor.getColumnIndex("unread_num"));
				}
				
				Log.i(TAG, "2");
				
				// Looks for this message_id already stored in record as sent by the partner. The
				// summary row is updated only when no such row exists.
				final String SELECTED_MESSAGE_ITEM = "select message_id from record where message_id=? and my_user_id=? and send_id=?";
				
				
				 Cursor cur = db.rawQuery(SELECTED_MESSAGE_ITEM,new String[]{ item.getMessage_id(),String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(item.getUser_id())});
				Log.i("cursor", "cursor 长度："+cursor.getCount());
				
				
				Log.i(TAG, "3");
				// 该消息尚未作为对方发来的记录存在时才更新
				if(cur.getCount()<1){
					// The update writes only last_record, unread_num and create_time. nickname,
					// ids, message_type and message_id keep the values from the first insert.
					db.execSQL(sql_update, new String[] { item.getLast_text(),String.valueOf(mx),String.valueOf(s.getTime()), String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(item.getUser_id()) });
				}
				cur.close();
				
			} else {
				Log.i("cursor", "沒有插入");
				db.insert("last_record", null, contentValues);
			}
			
			Log.i(TAG, "insertUpdateLastIMRecord 插入 OK  my_user_id :"+contentValues.getAsString("my_user_id"));
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Commit and close happen only when the cursor exists. After an exception in the try
			// block, whatever was done before it is still committed.
			if(cursor!=null){
				cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}
	
	
	/**
	 * Sets unread_num to 0 for one partner. The last_record row and its preview remain.
	 */
	public synchronized static void cleanUserUnReadRecord(int user_id){
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("unread_num", 0);		
		try {
			db.update("last_record", contentValues, "my_user_id=? and user_id=?", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(user_id)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	
	/**
	 * Resets the unread count of every conversation of the current account.
	 */
	public synchronized static void cleanUnReadNum(){
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("unread_num", 0);		
		try {
			db.update("last_record", contentValues, "my_user_id=? ", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId())});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	
	/**
	 * Deletes the conversation list and all messages of the current account only.
	 */
	public synchronized static void cleanImrecord(){
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
	
		try {
			db.delete("last_record", "my_user_id=? ", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId())});
			db.delete("record", "my_user_id=? ", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId())});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	
	/**
	 * 清空用户记录
	 * 
	 * @param user_id
	 */
	public synchronized static void cleanRecordUser(int user_id){
		// Removes the conversation entry and all messages in either direction with user_id.
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
	
		try {
			db.beginTransaction();
			db.delete("last_record", "my_user_id=? and user_id=?", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(user_id)});
			db.delete("record", "my_user_id=? and (receive_id=? or send_id=?)", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(user_id),String.valueOf(user_id)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 清空用户记录
	 * 
	 * @param user_id
	 */
	public synchronized static void deleteRecordUser(int user_id){
		// Unlike cleanRecordUser, the last_record row stays with an empty preview and zero unread,
		// so the conversation is still listed. Its messages in both directions are deleted.
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
	
		try {
			db.beginTransaction();
			ContentValues ctv = new ContentValues();
			ctv.put("last_record", "");
			ctv.put("unread_num", 0);
			db.update("last_record", ctv, "my_user_id=? and user_id=?", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(user_id)});
			db.delete("record", "my_user_id=? and (receive_id=? or send_id=?)", new String[]{String.valueOf(MApplication.getInstance().getMyUser().getId()),String.valueOf(user_id),String.valueOf(user_id)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 清空所有的打招呼消息
	 */
	public synchronized static void deleteHello() {
		// Removes message_type 7 rows of the current account from both tables.
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sql = db.getWritableDatabase();
		try {
			String s = "delete from last_record where my_user_id=? and message_type=?";
			sql.execSQL(s, new String[] { MApplication.getInstance().getMyUser().getId()
					+ "", "7" });
		
			s = "delete from record where my_user_id=? and message_type=?";
			
			sql.execSQL(
					s,
					new String[] { MApplication.getInstance().getMyUser().getId() + "",
							"7" });
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sql.close();
		}

	}
	
	/**
	 * 根据用户id 清空所有相关打招呼消息
	 * 
	 * @param user_id
	 */
	public synchronized static void deleteUserHello(int user_id) {
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sql = db.getWritableDatabase();

		try {
			// last_record rows match on user_id, and record rows match receive_id or send_id, so
			// type 7 rows in both directions with user_id are removed.
			sql.delete("last_record", "my_user_id=? and message_type=? and user_id=?", new String[] {
					MApplication.getInstance().getMyUser().getId() + "", String.valueOf(7),
					String.valueOf(user_id)});
			
			sql.delete("record", "my_user_id=? and message_type=? and (receive_id=? or send_id=?)", new String[] {
							MApplication.getInstance().getMyUser().getId() + "", String.valueOf(7),
					String.valueOf(user_id), String.valueOf(user_id)});
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sql.close();
		}
	}

	
	/**
	 * Sets every message with uid in either direction, and its last_record row, to message_type 6
	 * whatever type they had. The conversation then passes the type filters of getLastImRecordList
	 * and getRecordList.
	 */
	public synchronized static void changeToChat(int uid) {
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sql = db.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("message_type", 6);
		try {
			sql.update("record",cv,"my_user_id=? and (send_id=? or receive_id=?)", 
					new String[]{String.valueOf(MApplication.getInstance().getMyUserID() ),String.valueOf(uid),String.valueOf(uid)});
			
			sql.update("last_record",cv,"my_user_id=? and user_id=? ", new String[]{String.valueOf(MApplication.getInstance().getMyUserID() ),String.valueOf(uid)});
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			sql.close();
		}
	}
	
	
	
	/**
	 * Conversations of types 6, 15 and 18, newest first, paged by limit and offset.
	 */
	public synchronized static List<LastIMRecordItem> getLastImRecordList(int limit, int offset) {
		List<Integer> userList = new ArrayList<Integer>();
		String sql = "select * from last_record where (my_user_id=? and (message_type=? or message_type=?  or message_type=?)) ORDER BY create_time DESC Limit ? Offset ? ";
		List<LastIMRecordItem> data = new ArrayList<LastIMRecordItem>();
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sqlDB = db.getWritableDatabase();
		sqlDB.beginTransaction();
		Cursor cursor = sqlDB.rawQuery(sql, new String[] { String.valueOf(MApplication.getInstance().getMyUserID()),"6","15","18", limit + "", offset + "" });
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						LastIMRecordItem item = new LastIMRecordItem();
						item.setLast_text(cursor.getString(cursor.getColumnIndex("last_record")));
						item.setUnread_num(cursor.getInt(cursor.getColumnIndex("unread_num")));
						item.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
						item.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
						item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
						item.setIds(cursor.getString(cursor.getColumnIndex("ids")));
						int id = cursor.getInt(cursor.getColumnIndex("user_id"));
						int type =  cursor.getInt(cursor.getColumnIndex("message_type"));
						item.setMessage_type(type);
						item.setUser_id(id);
						
						// No user is looked up or set for type 18 rows.
						if(type!=18){
							User user = FriendsDBApi.getUser(id);
							item.setUser(user);
						}
						
						if (!userList.contains(id))
							data.add(item);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor !=null )
				cursor.close();
			sqlDB.setTransactionSuccessful();
			sqlDB.endTransaction();
			sqlDB.close();
		}
		Log.i(TAG, data.size());
		return data;

	}
	
	
	

	/**
	 * Returns null when the current account has no type 7 row. Rows are ordered by create_time,
	 * so moveToLast takes the most recent one. The attached User is a new empty object.
	 */
	public synchronized static LastIMRecordItem getLastHelloItem(){
	
		LastIMRecordItem item = null;
		String sql = "select * from last_record where my_user_id=? and message_type=? order by create_time asc";
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sqlDB = db.getWritableDatabase();

		Cursor cursor = sqlDB.rawQuery(sql, new String[] { String.valueOf(MApplication.getInstance().getMyUserID()), String.valueOf(7) });
		try {
			if (cursor.moveToLast()) {
				
				final long create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				final String text = cursor.getString(cursor.getColumnIndex("last_record"));
				final int unReadCount = cursor.getInt(cursor.getColumnIndex("unread_num"));
				
				item = new LastIMRecordItem();
					
				User user = new User();
				
				item.setCreate_time(create_time);
				item.setUser(user);
				item.setLast_text(text);
				item.setUnread_num(unReadCount);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor !=null )
				cursor.close();
			sqlDB.close();
		}
		return item;
	}
	
	/**
	 * Pages hold at most 50 type 7 rows, newest first. offset counts rows, so the next page is at
	 * offset + 50.
	 */
	public synchronized static List<LastIMRecordItem> getHelloList(int offset) {
		String sql ="SELECT * FROM last_record WHERE (my_user_id=? and message_type= ?) ORDER BY create_time DESC Limit ? Offset ?";
		List<LastIMRecordItem> data = new ArrayList<LastIMRecordItem>();
		ImRecordDB db = ImRecordDB.getInstance();
		SQLiteDatabase sqlDB = db.getWritableDatabase();
		sqlDB.beginTransaction();
		Cursor cursor = sqlDB.rawQuery(sql, new String[] { MApplication.getInstance().getMyUserID() +""  , "7" , 50+"" ,offset+""  });
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						LastIMRecordItem item = new LastIMRecordItem();
						item.setLast_text(cursor.getString(cursor.getColumnIndex("last_record")));
						item.setUnread_num(cursor.getInt(cursor.getColumnIndex("unread_num")));
						item.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
						item.setCreate_time(cursor.getLong(cursor.getColumnIndex("create_time")));
						int  id = cursor.getInt(cursor.getColumnIndex("user_id"));
						item.setUser_id(id);
						User user = FriendsDBApi.getUser(id);
						item.setUser(user);
						data.add(item);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!= null)               
				cursor.close();
			sqlDB.setTransactionSuccessful();
			sqlDB.endTransaction();
			sqlDB.close();
		}
		return data;
	}
	
	/**
	 * Sets im_img to an empty string, which getRecordList then reports as image state 2.
	 */
	public synchronized static void deleteImImage(IMRecordItem item){
		ImRecordDB instance = ImRecordDB.getInstance();
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("im_img", "");
		try {
			db.update("record", contentValues, "message_id=? and my_user_id=?", new String[]{ item.getMessage_id(),"" + MApplication.getInstance().getMyUser().getId()});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
}
