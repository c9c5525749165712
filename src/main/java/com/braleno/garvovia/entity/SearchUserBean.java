/*
 * A read-only user result of five strings. regdate and lastLoginDate are kept as text, so they are
 * shown as received unless the caller parses them.
 */
package com.braleno.garvovia.entity;

/**
 * A user search result entry.
 */
public class SearchUserBean {
    private String uid;
    private String username;
    private String avatar;
    private String regdate;
    private String lastLoginDate;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }
}
