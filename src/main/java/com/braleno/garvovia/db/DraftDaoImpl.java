/*
 * Saves, lists, updates and deletes drafts in the thread table. Each method opens a connection
 * from this class's own DatabaseHelper. A draft is addressed either by its autoincrement id or by
 * its fid value, and a list read builds one DraftInfo per row.
 */
package com.braleno.garvovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braleno.garvovia.entity.DraftInfo;
import com.braleno.garvovia.listener.DraftDao;

import java.util.ArrayList;
import java.util.List;

import static com.braleno.garvovia.db.DatabaseHelper.TABLE_THREAD;
import static com.braleno.garvovia.db.DatabaseHelper.THREAD_FID;
import static com.braleno.garvovia.db.DatabaseHelper.THREAD_HTML;
import static com.braleno.garvovia.db.DatabaseHelper.THREAD_ID;
import static com.braleno.garvovia.db.DatabaseHelper.THREAD_TEXT;
import static com.braleno.garvovia.db.DatabaseHelper.THREAD_TITLE;

public class DraftDaoImpl implements DraftDao {

    private DatabaseHelper dbHelper;


    public DraftDaoImpl(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    @Override
    public boolean insertDraft(String fid, String title, String html, String text) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(THREAD_FID, fid);
        c.put(THREAD_TITLE, title);
        c.put(THREAD_HTML, html);
        c.put(THREAD_TEXT, text);
        Long result = db.insert(TABLE_THREAD, null, c);
        db.close();
        // insert returns -1 on failure and otherwise the new row id, so any other value means the
        // draft was saved.
        return result != -1;
    }

    @Override
    public boolean deleteDraft(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The int id becomes a string bind argument, so 7 becomes "7". The result is the number of
        // rows deleted, and true means at least one.
        int result = db.delete(TABLE_THREAD, THREAD_ID + "=?", new String[]{"" + id});
        db.close();
        return (result != 0);
    }

    @Override
    public boolean deleteDraftByPath(String fid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every draft with this fid is removed, not just the first one.
        int result = db.delete(TABLE_THREAD, THREAD_FID + "=?", new String[]{fid});
        db.close();
        return (result != 0);
    }

    @Override
    public List<DraftInfo> getAllDrafts() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<DraftInfo> infos = new ArrayList<>();
        // The column order in this select fixes the cursor indexes 0 to 4 read below. Changing the
        // select list means changing those reads too.
        Cursor cursor = db.rawQuery("select " + THREAD_ID + "," + THREAD_FID + "," + THREAD_TITLE
                + "," + THREAD_HTML + "," + THREAD_TEXT + " from " + TABLE_THREAD, null);
        // With no rows the loop body never runs and an empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DraftInfo item = new DraftInfo();
                item.setId(cursor.getInt(0));
                item.setFid(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setHtml(cursor.getString(3));
                item.setText(cursor.getString(4));
                infos.add(item);
            }
            cursor.close();
        }
        db.close();
        return infos;
    }

    @Override
    public boolean updateDraft(int id, String fid, String title, String html, String text) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(THREAD_FID, fid);
        c.put(THREAD_TITLE, title);
        c.put(THREAD_HTML, html);
        c.put(THREAD_TEXT, text);
        // All four text columns are overwritten, so passing null for one stores NULL there. True
        // means a row with this id existed.
        int result = db.update(TABLE_THREAD, c, THREAD_ID + "=?",
                new String[]{"" + id});
        return (result != 0);
    }
}
