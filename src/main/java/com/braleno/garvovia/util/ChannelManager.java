/*
 * Keeps the user's channel layout in a local table, where the selected column holds 1 for chosen,
 * 2 for recommended and 0 for unselected channels. A single instance wraps one data-access object,
 * and the three getters turn query rows into ChannelItem objects. When no row is marked 1,
 * getSelectedChannels wipes the table and reloads it from the three static default lists.
 * getSelectedChannels must be called first, because it sets the loaded flag that decides whether
 * the other two getters fall back to the defaults or return an empty list.
 */
package com.braleno.garvovia.util;

import android.database.SQLException;
import android.util.Log;

import com.braleno.garvovia.db.ChannelDaoImpl;
import com.braleno.garvovia.db.DatabaseHelper;
import com.braleno.garvovia.entity.ChannelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManager {
    /**
     * These defaults are assigned from outside this class. They must be set before
     * getSelectedChannels meets an empty selection, because resetChannels iterates them.
     */
    public static List<ChannelItem> selectedDefaults;
    public static List<ChannelItem> recommendDefaults;
    public static List<ChannelItem> unselectedDefaults;
    private ChannelDaoImpl dao;
    public static ChannelManager instance;
    /**
     * Set only when a query finds stored selected rows and never cleared, so once it is true the
     * other getters stop falling back to the defaults.
     */
    private boolean loaded = false;


    private ChannelManager(DatabaseHelper databaseHelper) throws SQLException {
        if (dao == null) {
            this.dao = new ChannelDaoImpl(databaseHelper.getContext());
        }
    }

    /**
     * 初始化频道管理
     */
    public static ChannelManager getInstance(DatabaseHelper databaseHelper) throws SQLException {
        // Later calls return the first instance and ignore their argument.
        if (instance == null) {
            instance = new ChannelManager(databaseHelper);
        }
        return instance;
    }

    public void reset() {
        dao.clearAll();
    }

    /**
     * 获取已选取频道
     */
    public List<ChannelItem> getSelectedChannels() {
        List<ChannelItem> channelList = new ArrayList<ChannelItem>();
        List<Map<String, String>> list = dao
                .queryList("selected= ?", new String[]{"1"});
        ChannelItem entity = null;
        List<Map<String, String>> usersList = null;
        // A row whose id, orderId, selected or groupId is missing or non-numeric makes
        // Integer.valueOf throw.
        if (list != null && !list.isEmpty()) {
            loaded = true;
            usersList = list;
            int size = usersList.size();
            channelList = new ArrayList<ChannelItem>();
            for (int i = 0; i < size; i++) {
                entity = new ChannelItem();
                entity.setId(Integer.valueOf(usersList.get(i).get(
                        "id")));
                entity.setName(usersList.get(i).get("name"));
                entity.setOrderId(Integer
                        .valueOf(usersList.get(i)
                                .get("orderId")));
                entity.setSelected(Integer.valueOf(usersList.get(i)
                        .get("selected")));
                entity.setGroupId(Integer.valueOf(usersList.get(i)
                        .get("groupId")));
                channelList.add(entity);
            }
        } else {
            // An empty selection is treated as a first run: the table is rebuilt from the
            // defaults, and the in-memory selectedDefaults list itself is returned.
            resetChannels();
            channelList = selectedDefaults;
        }
        return channelList;
    }


    /**
     * 获取推荐频道
     */
    public List<ChannelItem> getRecommendChannels() {
        List<ChannelItem> channelList = new ArrayList<ChannelItem>();
        List<Map<String, String>> list = dao
                .queryList("selected= ?", new String[]{"2"});
        ChannelItem entity = null;

        List<Map<String, String>> usersList = null;
        if (list != null && !list.isEmpty()) {
            usersList = list;
            int size = usersList.size();

            for (int i = 0; i < size; i++) {
                entity = new ChannelItem();
                entity.setId(Integer.valueOf(usersList.get(i).get(
                        "id")));
                entity.setName(usersList.get(i).get("name"));
                entity.setOrderId(Integer
                        .valueOf(usersList.get(i)
                                .get("orderId")));
                entity.setSelected(Integer.valueOf(usersList.get(i)
                        .get("selected")));
                entity.setGroupId(Integer.valueOf(usersList.get(i)
                        .get("groupId")));
                channelList.add(entity);
            }
        } else {
            // With stored selections but no recommended rows the result is an empty list; before
            // any selection is found, recommendDefaults is returned.
            channelList = loaded ? channelList : recommendDefaults;
        }
        return channelList;
    }

    /**
     * 获取未选取频道
     */
    public List<ChannelItem> getUnselectedChannels() {
        List<ChannelItem> channelList = new ArrayList<ChannelItem>();
        List<Map<String, String>> list = dao
                .queryList("selected= ?", new String[]{"0"});
        ChannelItem entity = null;

        List<Map<String, String>> usersList = null;
        if (list != null && !list.isEmpty()) {
            usersList = list;
            int size = usersList.size();
            for (int i = 0; i < size; i++) {
                entity = new ChannelItem();
                entity.setId(Integer.valueOf(usersList.get(i).get(
                        "id")));
                entity.setName(usersList.get(i).get("name"));
                entity.setOrderId(Integer
                        .valueOf(usersList.get(i)
                                .get("orderId")));
                entity.setSelected(Integer.valueOf(usersList.get(i)
                        .get("selected")));
                entity.setGroupId(Integer.valueOf(usersList.get(i)
                        .get("groupId")));
                channelList.add(entity);
            }
        } else {
            channelList =loaded ? channelList : unselectedDefaults;
        }
        return channelList;
    }

    /**
     * Changes each item before inserting it: orderId becomes its list position (0, 1, 2…) and
     * selected becomes 1. The caller's objects keep those changes.
     */
    public void saveSelectedChannels(List<ChannelItem> channelList) {
        for (int i = 0; i < channelList.size(); i++) {
            ChannelItem temp = channelList.get(i);
            temp.setOrderId(i);
            temp.setSelected(1);
            dao.insert(temp);
        }
    }

    /**
     * Inserts the items unchanged, so each keeps whatever selected value it already carries;
     * saveRecommendChannels does the same.
     */
    public void saveChannelList(List<ChannelItem> channelList) {
        for (int i = 0; i < channelList.size(); i++) {
            ChannelItem temp = channelList.get(i);
            dao.insert(temp);
        }
    }

    public void saveRecommendChannels(List<ChannelItem> channelList) {
        for (int i = 0; i < channelList.size(); i++) {
            ChannelItem temp = channelList.get(i);
            dao.insert(temp);
        }
    }


    //频道恢复默认
    private void resetChannels() {
        // Clears the table through reset, then inserts the selected, recommended and unselected
        // defaults in that order.
        Log.d("deleteAll","deleteAll");
        reset();
        saveSelectedChannels(selectedDefaults);
        saveChannelList(recommendDefaults);
        saveRecommendChannels(unselectedDefaults);
    }
}
