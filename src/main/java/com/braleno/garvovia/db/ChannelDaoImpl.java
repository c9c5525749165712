/*
 * Stores channel rows in the channel table of the DatabaseHelper database and returns reads as
 * maps from column name to string value. Each insert, delete, update and query call opens its own
 * connection from the helper and closes it in a finally block, so the calls need no setup order.
 * Any exception is swallowed and becomes a false result, or an empty or partly filled map or list.
 * clearAll empties the table and then resets its autoincrement counter.
 */
package com.braleno.garvovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.listener.ChannelDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDaoImpl implements ChannelDao {

    private DatabaseHelper dbHelper = null;

    public ChannelDaoImpl(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 插入 
     */  
    @Override
    public boolean insert(ChannelItem channelItem) {  
        SQLiteDatabase db = null;  
        boolean result = false;
		try {  
		    db = dbHelper.getWritableDatabase();  
		      
		    ContentValues values = new ContentValues();  
		    values.put("name", channelItem.getName());  
		    values.put("id", channelItem.getId());
		    values.put("orderId", channelItem.getOrderId());
		    values.put("selected", channelItem.getSelected());
		    values.put("groupId", channelItem.getGroupId());
		  
		    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so only
		    // -1 counts as failure.
		    Long auto_id = db.insert("channel", null, values);  
		    if (auto_id != -1) {
		        result = true;  
		    }  
		}catch(Exception e)
		{  
		    // Returning from the catch still runs finally, so the database is closed on failure
		    // too.
		    return result;
		}finally  
		{  
		    if (db != null) db.close();  
		}  
		return result;
	}

    /**
     * 删除
     */
    @Override
    public boolean delete(String where, String[] params) {
        boolean result = false;
        SQLiteDatabase db = null;  
        try {  
            db = dbHelper.getWritableDatabase();  
              
            // delete returns the number of rows removed. A match of zero rows reports false even
            // though nothing failed, and a null where clause deletes every row.
            int delete_id = db.delete("channel", where, params);  
            if (delete_id > 0) {  
                result = true;  
            }  
        }catch(Exception e)
        {  
            return result;
        }finally  
        {  
            if (db != null) db.close();  
        }  
        return result;
	}

    /**
     * 更新
     */
    @Override
    public boolean update(ContentValues values, String where, String[] params) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // update likewise reports true only when at least one row matched the where clause.
            int update_id = db.update("channel", values, where, params);
            if (update_id > 0) {
                result = true;
            }
        }catch(Exception e)
        {
            return result;
        }finally
        {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * 根据查询条件，获取唯一结果记录
     */  
    @Override
    public Map<String, String> queryOne(String where, String[] params)  
    {  
        SQLiteDatabase db = null;  
        Map<String, String> map = new HashMap<String, String>();
		try {  
		    db = dbHelper.getReadableDatabase();  
		              
		    // The query is distinct but may still match several rows. Their values are merged into
		    // one map, so for each column the last row read wins. For example, rows with name A
		    // and then name B yield name=B.
		    Cursor cursor = db.query(true, "channel", null, where, params, null, null, null, null);  
		              
		    String[] columns = cursor.getColumnNames();  
		    int columnSize = cursor.getColumnCount();  
		      
		    while (cursor.moveToNext()) {  
		        for (int index = 0; index < columnSize; index++) {  
		            String columnName = columns[index];  
		            String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
		            // Null column values are stored as empty strings, so callers cannot tell a
		            // null from "".
		            if (columnValue == null) columnValue = "";  
		              
		            map.put(columnName, columnValue);
		        }  
		    }  
		}catch(Exception e)
		{  
		    return map;
		}finally  
		{  
		    if (db != null) db.close();  
		}  
		return map;  
	}

    /**
     * 根据查询条件，获取多行结果记录
     */  
    @Override
    public List<Map<String, String>> queryList(String where, String[] params) { 
		  
        SQLiteDatabase db = null;  
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(); 
		try {  
		    db = dbHelper.getReadableDatabase();  
		              
		    Cursor cursor = db.query(false, "channel", null, where, params, null, null, null, null);  
		              
		    String[] columns = cursor.getColumnNames();  
		    int columnSize = cursor.getColumnCount();  
		      
		    while (cursor.moveToNext()) {  
		        // A fresh map per row keeps the rows separate. When nothing matches, the list
		        // stays empty.
		        Map<String, String> map = new HashMap<String, String>();
		          
		        for (int i = 0; i < columnSize; i++) {  
		            String columnName = columns[i];  
		            String columnValue = cursor.getString(cursor.getColumnIndex(columnName));  
		            if (columnValue == null) columnValue = "";  
		              
		            map.put(columnName, columnValue);
		        }  
		        list.add(map);  
		    }  
		}catch(Exception e)
		{  
		    return list;
		}finally  
		{  
		    if (db != null) db.close();  
		}  
		return list;  
	}

	/**
	 * 清空表记录
	 */
    @Override
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql="DELETE FROM channel;";
        db.execSQL(sql);
        resetSequence();
    }

    /**
     * 重置自增ID
     */
    private void resetSequence(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLite keeps the last autoincrement value for each table in sqlite_sequence. Setting it
        // to 0 makes the next _id start at 1 again.
        String sql="update sqlite_sequence set seq=0 where name='channel'";
        db.execSQL(sql);
    }
}
