/*
 * A read-only group entry of four strings. number and key are text, so they are passed on as
 * received without parsing.
 */
package com.braleno.garvovia.entity;

/**
 * A QQ group list entry.
 */
public class QQGroupListInfo {
    private String nickname;
    private String number;
    private String key;
    private String icon;

    public String getNickname() {
        return nickname;
    }

    public String getNumber() {
        return number;
    }

    public String getKey() {
        return key;
    }

    public String getIcon() {
        return icon;
    }
}
