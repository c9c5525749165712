/*
 * Storage contract for ChannelItem records: insert whole items, delete or update by a where clause
 * with its params, read one or many rows as string maps, or clear everything.
 */
package com.braleno.garvovia.listener;

import android.content.ContentValues;

import com.braleno.garvovia.entity.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDao {
    boolean insert(ChannelItem channelItem);

    boolean delete(String where, String[] params);

    boolean update(ContentValues values, String where, String[] params);

    Map<String, String> queryOne(String where, String[] params);

    List<Map<String, String>> queryList(String where, String[] params);

    void clearAll();
}
