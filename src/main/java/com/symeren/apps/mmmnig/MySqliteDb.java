/*
 * Owns the local SQLite table nots_tb, which holds received notifications. Messages are inserted
 * one row per nid. The unread count is read from rows whose nread is 0. onOpen re-runs onCreate on
 * every open, so the table exists even after onUpgrade drops it. Callers such as MyFireBaseService
 * and NotisFragment build a fresh helper each time, using the one-argument constructor to get the
 * shared name and version from ClassUtils.
 */
package com.symeren.apps.mmmnig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteDb extends SQLiteOpenHelper
{
    Context mContext;
    ClassUtils cls;

    /**
     * This constructor leaves mContext and cls unset; only the one-argument constructor fills
     * them.
     */
    public MySqliteDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public MySqliteDb(Context context)
    {
        super(context, ClassUtils.DATABASE_NAME, null, ClassUtils.DATABASE_VERSION);
        mContext=context;
        cls=new ClassUtils(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // nnum is an INTEGER PRIMARY KEY, so it takes increasing row ids, and NotisFragment orders
        // by it to list the newest first. An insert with an nid already present is ignored rather
        // than failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS nots_tb(" +
                "nnum INTEGER PRIMARY KEY , " +
                "nread VARCHAR(1) DEFAULT 0, " +
                "nid VARCHAR(5), " +
                "ntime VARCHAR(60), " +
                "ntitle VARCHAR(255)," +
                "nMsg TEXT, " +
                "UNIQUE(nid) ON CONFLICT IGNORE )" +
                "");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // the table is recreated by onOpen
        db.execSQL("DROP TABLE IF EXISTS nots_tb");
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // CREATE TABLE IF NOT EXISTS makes this a no-op when the table is already there, so it is
        // safe to run on each open.
        onCreate(db);
        super.onOpen(db);
    }

    public boolean insNotis(NotisMe nots)
    {
        boolean isSaved=false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("nid",nots.getNotId());
            contentValues.put("ntitle",nots.getNotTitle());
            contentValues.put("nMsg",nots.getNotMsg());
            contentValues.put("ntime",nots.getNotTime());
            contentValues.put("nread","0");

            // insert returns -1 when the row is not written. A positive row id is the only case
            // reported as saved.
            long rowID= db.insert("nots_tb", null, contentValues);

            if(rowID>0) isSaved=true;
        }
        catch (Exception e)
        {
            cls.showLog( e);
        }
        // false on any exception or on a non-positive row id; the exception is only logged.
        return isSaved;
    }

    public String getNotsCount()
    {
        String cnt="0";
        SQLiteDatabase db = this.getReadableDatabase();

        try
        {
            // Counts distinct ids among unread rows only. Rows that NotisFragment's setRead has
            // set to "1" drop out of the count.
            String selectQuery = "SELECT COUNT( DISTINCT nid) AS CNTNO FROM nots_tb WHERE nread=0";

            Cursor c = db.rawQuery(selectQuery, null);

            // COUNT always yields exactly one row, so the value comes from its first row. If the
            // query throws, the method returns the initial "0".
            if (c.getCount() > 0)
            {
                if (c.moveToFirst())
                {
                    cnt = c.getString(c.getColumnIndex("CNTNO"));
                }
                c.close();
            }
        }
        catch (Exception e)
        {
            ClassUtils.showLogger(e);
        }
        return cnt;
    }
}
