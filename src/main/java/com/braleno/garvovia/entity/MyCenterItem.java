/*
 * Holds the label, an optional count and an id of one user center list entry. OTHER_ITEMS is built
 * once at class load.
 */
package com.braleno.garvovia.entity;

import java.util.Arrays;
import java.util.List;

/**
 * An entry of the user center lists: its label (content), a count (msgNum) and the user id it
 * belongs to. OTHER_ITEMS are the entries of another user's page.
 */
public class MyCenterItem {
    private int id;
    private String content;
    private String msgNum;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Its three entries are shared, so setMsgNum on one changes it
     * for every reader of the list.
     */
    public static final List<MyCenterItem> OTHER_ITEMS = Arrays.asList(
            new MyCenterItem("文章"), new MyCenterItem("评论"), new MyCenterItem("读者"));

    public MyCenterItem(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }
}
