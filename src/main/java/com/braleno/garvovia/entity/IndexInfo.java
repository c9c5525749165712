/*
 * Holds a home page response: header data, the list of IndexMultiItem rows and the header plate
 * list.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容实体类
 */
public class IndexInfo implements Serializable {

    private IndexHeaderInfo header;//头部信息
    private List<IndexMultiItem> list;//item列表
    private List<IndexPlateArray> plateArray;//头部板块列表

    public IndexHeaderInfo getHeader() {
        return header;
    }

    public void setHeader(IndexHeaderInfo header) {
        this.header = header;
    }

    public List<IndexMultiItem> getList() {
        return list;
    }

    public void setList(List<IndexMultiItem> list) {
        this.list = list;
    }

    public List<IndexPlateArray> getPlateArray() {
        // A null plateArray yields a new empty ArrayList on each call; that list is not stored, so
        // adding to it does not change this object.
        return plateArray == null ? new ArrayList<>() : plateArray;
    }

    public void setPlateArray(List<IndexPlateArray> plateArray) {
        this.plateArray = plateArray;
    }
}
