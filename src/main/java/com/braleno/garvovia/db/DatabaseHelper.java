/*
 * Defines the SQLite file, its version, and the table and column names for the channel and thread
 * (draft) tables, which the DAO classes use through these constants. onCreate creates both tables
 * only if they are absent. onUpgrade drops only the thread table and then reruns onCreate, so an
 * upgrade discards saved drafts while the channel table and its rows remain.
 */
package com.braleno.garvovia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：频道表与草稿表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String TABLE_CHANNEL = "channel";
    public static final String CHANNEL_ID = "id";
    public static final String CHANNEL_NAME = "name";
    public static final String CHANNEL_ORDER_ID = "orderId";
    public static final String CHANNEL_SELECTED = "selected";
    public static final String CHANNEL_GROUP_ID = "groupId";

    //CREATE TABLE thread
    public static final String TABLE_THREAD = "thread";
    public static final String THREAD_ID = "id";
    public static final String THREAD_FID = "fid";
    public static final String THREAD_TITLE = "title";
    public static final String THREAD_HTML = "html";
    public static final String THREAD_TEXT = "text";


    /**
     * The thread table's id is an autoincrement primary key, and the other four columns are plain
     * TEXT with no constraints.
     */
    public static final String CREATE_THREAD_TABLE = "create table if not exists "
            + TABLE_THREAD + "(" + THREAD_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + THREAD_FID + " TEXT , "
            + THREAD_TITLE + " TEXT , " + THREAD_HTML + " TEXT , "
            + THREAD_TEXT + " TEXT" + ")";
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The channel table keys rows on its own autoincrement _id. The id column is a separate
        // integer written by the DAO, not the key.
        db.execSQL("create table if not exists "
                + TABLE_CHANNEL + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CHANNEL_ID + " INTEGER , "
                + CHANNEL_NAME + " TEXT , "
                + CHANNEL_ORDER_ID + " INTEGER , "
                + CHANNEL_GROUP_ID + " INTEGER , "
                + CHANNEL_SELECTED + " SELECTED" + ")");
        db.execSQL(CREATE_THREAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_THREAD);
        onCreate(db);
    }
}
