/*
 * Owns the SQLite database for received photos and creates its single table on first open. The
 * table's composite key (user_id, my_user_id) allows one row per sender per account.
 */
package com.zalrano.paopaoshow.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.paopaoshow.MApplication;

public class RecivedPhotoDBHelp extends SQLiteOpenHelper
{

    /**
     * A lazily created shared instance, built from the application context.
     */
    public static RecivedPhotoDBHelp dbHelp;
  
    private static String dbName="recived_photo";
    private static int version=1;
    public static String photo_table="photo_table";
    /**
     * The photolist and user columns hold serialized Java objects, and num caches the list's
     * length.
     */
    private static String create_photo_table="create table "
        +photo_table
        +"(user_id INTEGER,"
        +"user blob,"
        +"photolist blob,"
        +"num int,"
        +"type int,"
        +"my_user_id int,"
        +"update_time "
        +"REAL,"
        +"primary key(user_id,my_user_id)"
        +")";
    
   
    public synchronized static RecivedPhotoDBHelp getinstance()
    {
        if(dbHelp==null)
        {
            dbHelp=new RecivedPhotoDBHelp();
        }
        return dbHelp;
    }
    private RecivedPhotoDBHelp()
    {
        super(MApplication.getInstance(), dbName, null, version);
        
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(create_photo_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //TODO 需要处理
    }
    
}
