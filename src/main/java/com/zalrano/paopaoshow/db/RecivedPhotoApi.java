/*
 * Stores and reads photos received from other users in a local SQLite table, with one row per
 * sender per signed-in account, holding the serialized sender and photo list. Polling results come
 * in through insertInbox or insert, which group photos by sender and hand each group to
 * insertPhotoInfo. That method merges new photos into any existing row and caps the list at the 20
 * newest. Auto-picked photos (type 1) all share a single row whose user_id is -1. The other
 * methods read rows back as ReceivedPhotoItem objects, remove single photos or whole rows, and
 * recompute the stored photo counts.
 */
package com.zalrano.paopaoshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.beans.MessagePollingResponse;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem;
import com.zalrano.paopaoshow.beans.PhotoGoodCommentItem.Photo;
import com.zalrano.paopaoshow.beans.ReceivedPhotoItem;
import com.zalrano.paopaoshow.beans.User;
import com.zalrano.paopaoshow.utils.ApplicationSettings;
import com.zalrano.paopaoshow.utils.Log;
import com.zalrano.paopaoshow.utils.asynchttp.AsynTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecivedPhotoApi
{
    private static final String TAG="RecivedPhotoApi";
    
                                                                                          
    /**
     * Writes one sender's photos as a row, or merges them into the existing row for that sender
     * and the current account; nothing happens when user is null. The merge skips photo ids
     * already stored and appends the new ones in arrival order. For example, stored ids [1,2] plus
     * incoming [2,3] give [1,2,3].
     */
    private synchronized static  void insertPhotoInfo(User user,List<Photo> photos,int type)
    {
        // The %s slot is later filled with the user_id condition, so the lookup matches on both
        // the account and the sender.
        String qurey_table="select * from "+RecivedPhotoDBHelp.photo_table+" where my_user_id="+MApplication.getInstance().getMyUserID()+" and  %s";//查询数据库的语句
        // After a merge, only the last max_num entries are kept, which are the most recently
        // appended ones.
        int max_num=20;//数据库中最多存放最新的20个条数
        ContentValues contentValues = new ContentValues();
        if(user!=null)
        {
        // Records that the inbox has content as soon as a non-null sender arrives, before anything
        // is written.
        ApplicationSettings.setHasInbox(true);
        contentValues.put("user_id", user.getId());
        contentValues.put("user", AsynTool.toByteArray(user));
        contentValues.put("photolist", AsynTool.toByteArray(photos));
        contentValues.put("num", photos.size());
        contentValues.put("type", type);
        contentValues.put("my_user_id", MApplication.getInstance().getMyUserID());
        contentValues.put("update_time", System.currentTimeMillis());

        // The lookup and the following insert or update share one transaction on this connection,
        // so they run as one unit of work.
        SQLiteDatabase db = RecivedPhotoDBHelp.getinstance().getWritableDatabase();
        db.beginTransaction();
        Cursor cursor =db.rawQuery(String.format(qurey_table,"user_id="+user.getId()), null);
        Log.i("DATABASE", user.getId());
        Log.i("DATABASE", String.format(qurey_table,"user_id="+user.getId()));
        try
        {
            // An existing row means merging; otherwise the values prepared above are inserted as a
            // fresh row.
            if (cursor.getCount() > 0 && cursor.moveToFirst())//如果该user已经存在
            {

                List<Photo> temp=null;
                temp = (List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));
                if(temp==null)
                {
                    temp=new ArrayList<PhotoGoodCommentItem.Photo>();
                }

                // Collects the ids already stored, so incoming photos are matched by id rather
                // than by object identity, and duplicates inside the incoming batch are dropped
                // too.
                List<Integer> ids=new ArrayList<Integer>();
                for(Photo photo:temp)
                {
                    ids.add(photo.getId());
                }
               
                for(Photo photo:photos)//把之前不存在数据放进去
                {

                    if(!ids.contains(photo.getId()))
                    {
                        temp.add(photo);
                        ids.add(photo.getId());
                    }

                }
                List<Photo> f_list=temp;
                // Trims from the front: with 25 photos, start is 25-20=5, so indices 5 to 24
                // survive and the 5 oldest are dropped.
                if(temp.size()>max_num)
                {
                    f_list=new ArrayList<PhotoGoodCommentItem.Photo>();
                    int start=temp.size()-max_num;
                    for(int i=0;i<temp.size();i++)
                    {
                        if(i>=start)
                        {
                            f_list.add(temp.get(i));
                        }
                    }
                }
                // The update also carries user, type and update_time from the values prepared
                // earlier, so the sender data is refreshed and the row moves to the top of the
                // newest-first listing.
                contentValues.put("photolist", AsynTool.toByteArray(f_list));
                contentValues.put("num", f_list.size());
                contentValues.put("my_user_id", MApplication.getInstance().getMyUserID());
                String where="my_user_id="+MApplication.getInstance().getMyUser().getId()+" and user_id="+user.getId();
                db.update(RecivedPhotoDBHelp.photo_table, contentValues, where, null);
            }
            else
            {
                // This insert path stores photos exactly as given, so a first batch longer than 20
                // is not trimmed here.
                db.insert(RecivedPhotoDBHelp.photo_table, null, contentValues);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        }
    }
    
    /**
     * Routes the two inbox lists in a polling response to storage: the inbox list as type 0 (per
     * sender) and the inbox2 list as type 1 (auto-picked). Either part may be missing.
     */
    public synchronized static void insertInbox(final MessagePollingResponse messagePollingResponse,final Context context)
    {
        if (messagePollingResponse!=null && messagePollingResponse.getData()!=null&&messagePollingResponse.getData().getInbox() != null)
        {
            insert(messagePollingResponse.getData().getInbox().getList(),0);
        }
        if(messagePollingResponse!=null&&messagePollingResponse.getData()!=null&&messagePollingResponse.getData().getInbox2()!=null)
        {
            insert(messagePollingResponse.getData().getInbox2().getList(),1);  
        }
    }
    
    /**
     * For any non-empty list, sets the inbox and discovery flags and sends the new-photo broadcast
     * whatever the type. Rows are written only for type 0 or 1.
     */
    public static void insert(List<Photo> list,int type)//type 0  代表自己inbox 1 代表 自动获取
    {
        // The do/while(false) runs its body exactly once.
        do
        {
            if (list != null && list.size() > 0)
            {
                ApplicationSettings.setHasInbox(true);
                ApplicationSettings.setHasNewFaxian(true);

                Intent intent = new Intent();
                intent.setAction(Constants.ADD_NEW_FOLLOW_PHOTO_REMIND);
                MApplication.getInstance().sendBroadcast(intent);

                // Groups photos by their sender's id. Each photo must carry a non-null user.
                Map<Integer, List<Photo>> photomap = new HashMap<Integer, List<Photo>>();
                for (Photo photo : list)
                {
                    if (photomap.containsKey(photo.getUser().getId()))
                    {
                        photomap.get(photo.getUser().getId()).add(photo);
                    }
                    else
                    {
                        List<Photo> photos = new ArrayList<Photo>();
                        photos.add(photo);
                        photomap.put(photo.getUser().getId(), photos);
                    }
                }

                // For type 0, each sender's group goes to its own row, using the user from that
                // group's first photo.
                if(type==0)
                {
                    for (int i: photomap.keySet())
                    {
                        insertPhotoInfo(photomap.get(i).get(0).getUser(), photomap.get(i),type);
                    }
                }
                else if(type==1)
                {
                    // For type 1, the whole list goes, ungrouped, into a single row keyed by the
                    // placeholder sender id -1.
                    User user=new User();
                    user.setId(-1);
                    insertPhotoInfo(user, list,type);
                }
            }
        } while (false);
    }
    /**
     * Deletes the auto-picked rows of every account, since the condition does not filter on
     * my_user_id.
     */
    public synchronized static void cleanAutoPick()
    {
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        String where="type=1";
        db.delete(RecivedPhotoDBHelp.photo_table, where, null);
        db.close();
    }
    
    /**
     * Removes the whole row for one sender under the current account, with all of that sender's
     * photos.
     */
    public synchronized static void cleanUserPhoto(User user)
    {
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        String where="my_user_id="+MApplication.getInstance().getMyUser().getId()+" and user_id="+user.getId();
        db.delete(RecivedPhotoDBHelp.photo_table, where, null);
        db.close();
    }
    
    
    /**
     * Removes the first photo whose id matches pp from a stored list and writes the shortened list
     * and its new count back. With type 0 the row is found by pp's sender; with type 1 it is the
     * account's auto-pick row. Any other type only opens and closes a transaction.
     */
    public synchronized static void deletePhoto(Photo pp,int type)//type 1,修改type=1的 0 type=0
    {
        List<Photo> list= null;
       
        String qurey_table_user="select * from " + RecivedPhotoDBHelp.photo_table + " where my_user_id=" + MApplication.getInstance().getMyUser().getId() + " and user_id="+pp.getUser().getId();
        
        String qurey_table_auto="select * from " + RecivedPhotoDBHelp.photo_table + " where  my_user_id=" + MApplication.getInstance().getMyUser().getId() + " and  type="+type;
        
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor=null;
        if(type==0)
        {
            try
            {
                cursor = db.rawQuery(qurey_table_user, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    list = (List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));
                    if(list!=null)
                    {

                        Photo temp=null;
                        // Only the first match is removed. If the id is absent, the unchanged list
                        // is still written back.
                        for(int i=0;i<list.size();i++)
                        {
                            Photo tppp=list.get(i);
                            if(tppp!=null&&pp.getId()==tppp.getId())
                            {
                                temp=tppp;
                                break;
                            }
                        }

                        if(temp!=null)
                            list.remove(temp);

                        ContentValues contentValues=new ContentValues();
                        contentValues.put("photolist",AsynTool.toByteArray(list) );
                        contentValues.put("num", list.size());
                        db.update(RecivedPhotoDBHelp.photo_table, contentValues, "my_user_id="+MApplication.getInstance().getMyUser().getId()+" and user_id="+pp.getUser().getId(), null);

                    }
                }
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(cursor!=null)
                {
                    cursor.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
        else if(type==1)
        {
            try
            {
                // Takes the first type-1 row of the current account. insert stores all auto-picked
                // photos under user_id -1, so there is one such row per account.
                cursor = db.rawQuery(qurey_table_auto, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    list = (List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));
                    if(list!=null)
                    {
                        Photo temp=null;
                        for(int i=0;i<list.size();i++)
                        {
                            Photo tppp=list.get(i);
                            if(tppp!=null&&pp.getId()==tppp.getId())
                            {
                                temp=tppp;
                                Log.i("abcd", "删除了第"+i+"个 photo id:"+pp.getId());
                                
                                break;
                            }
                        }

                        if(temp!=null)
                            list.remove(temp);

                        ContentValues contentValues=new ContentValues();
                        contentValues.put("photolist",AsynTool.toByteArray(list) );
                        // Unlike the type 0 branch, this branch also refreshes update_time when a
                        // photo is removed.
                        contentValues.put("update_time", System.currentTimeMillis());
                        contentValues.put("num", list.size());
                        String where="my_user_id="+MApplication.getInstance().getMyUser().getId()+" and type=1";
                        long i=db.update(RecivedPhotoDBHelp.photo_table, contentValues,where , null);
                        Log.i("abcd", "更新了第"+i+"行");
                    }
                }
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(cursor!=null)
                {
                    cursor.close();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }

        }
        else
        {
            // Ends the transaction opened above, so the connection is not left with an open
            // transaction for an unknown type.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * Returns null when the current account has no row for this sender. The returned item uses the
     * given user rather than the stored user blob, and its count is the size of the deserialized
     * list (0 if that list is null).
     */
    public static ReceivedPhotoItem getUserRecivedPhotoItem(User user)
    {
        String qurey_table="select * from "+RecivedPhotoDBHelp.photo_table+" where my_user_id="+MApplication.getInstance().getMyUser().getId()+" and  %s";//查询数据库的语句

        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();


        Cursor cursor =null;
        ReceivedPhotoItem item=null;
        try
        {
            cursor =db.rawQuery(String.format(qurey_table,"user_id="+user.getId()), null);
            if(cursor.getCount()>0&&cursor.moveToFirst())
            {
                item=new ReceivedPhotoItem();
                List<Photo> photos=(List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));

                int num=0;
                if(photos!=null)
                {
                    num=photos.size();
                }
                item.setAutoPick(0);
                item.setList(photos);
                item.setNum(num);
                item.setUser(user);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
            db.close();
        }
        return item;
    }
    
    /**
     * Deletes every row of the current account, both per-sender and auto-pick rows, and logs how
     * many were removed.
     */
    public synchronized static void cleanAll()
    {
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();
        String where="my_user_id="+MApplication.getInstance().getMyUser().getId();
        int i=db.delete(RecivedPhotoDBHelp.photo_table, where, null);
        Log.i(TAG, "删除："+i);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    
    /**
     * Lists the current account's per-sender rows (type 0), newest update first. It returns null
     * rather than an empty list when there are no rows.
     */
    public synchronized static List<ReceivedPhotoItem> getReceivedPhotoList()
    {
        List<ReceivedPhotoItem> list=null;
        String qurey_table="select * from "+RecivedPhotoDBHelp.photo_table+" where my_user_id=? and type=? order by update_time desc";//查询数据库的语句
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor =null;
        try
        {
            // Before querying, purges rows of any account whose stored count is 0, so senders
            // whose last photo was deleted drop out of the list.
            db.delete(RecivedPhotoDBHelp.photo_table,"num=0", null);
            cursor =db.rawQuery(qurey_table, new String[]{String.valueOf(MApplication.getInstance().getMyUserID()),"0"});
            if(cursor.moveToFirst())
            {
                list=new ArrayList<ReceivedPhotoItem>();
                do
                {
                    ReceivedPhotoItem item=new ReceivedPhotoItem();

                    User user=(User)AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("user")));
                    List<Photo> photos=(List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));
                    // update_time is stored as epoch milliseconds in a REAL column and read back
                    // as a long.
                    item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                    int num=0;
                    if(photos!=null)
                    {
                        num=photos.size();
                    }
                    item.setAutoPick(0);
                    item.setList(photos);
                    item.setNum(num);
                    item.setUser(user);
                    list.add(item);
                }while(cursor.moveToNext());
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return list;
    }
    /**
     * Holds one row's key pair together with its recomputed count between the read pass and the
     * write pass of updatePhotoNum.
     */
    private static class UpdatePhotoNumObj
    {
        int user_id;
        int num;
        int my_user_id;
    }

    /**
     * Recomputes the num column of every row, across all accounts, from the size of its
     * deserialized photo list. Rows are read into upList first, and updates run only after the
     * cursor is closed.
     */
    public synchronized static void updatePhotoNum()
    {
        RecivedPhotoDBHelp dbHelp = RecivedPhotoDBHelp.getinstance();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        String qurey_table="select * from "+RecivedPhotoDBHelp.photo_table ;//查询数据库的语句
        List<UpdatePhotoNumObj> upList=new ArrayList<UpdatePhotoNumObj>();
        db.beginTransaction();
        Cursor cursor = db.rawQuery(qurey_table, null);
        Log.i(TAG, cursor.getCount()+"  ===  ");
        if(!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {

            try
            {
                do
                {
                    UpdatePhotoNumObj obj=new UpdatePhotoNumObj();
                    obj.user_id=cursor.getInt(cursor.getColumnIndex("user_id"));
                    List<Photo> photos=(List<Photo>) AsynTool.toObject(cursor.getBlob(cursor.getColumnIndex("photolist")));
                    // If a row's list does not deserialize, size() throws and the scan stops
                    // there. Rows collected before it are still updated below.
                    obj.num=photos.size();
                    obj.my_user_id=cursor.getInt(cursor.getColumnIndex("my_user_id"));
                    upList.add(obj);
                }
                while(cursor.moveToNext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(cursor!=null)
                {
                    cursor.close();
                }
            }
            if(!upList.isEmpty())
            {
                try
                {
                    for(UpdatePhotoNumObj obj:upList)
                    {
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("num", obj.num);
                        String where="my_user_id="+obj.my_user_id+" and user_id="+obj.user_id;
                        db.update(RecivedPhotoDBHelp.photo_table, contentValues, where, null);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        
    }
    
}
