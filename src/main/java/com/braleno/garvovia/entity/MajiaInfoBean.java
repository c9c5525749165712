/*
 * Holds one alternative account's username, password and avatar, plus a select flag. select is the
 * only mutable field and starts false.
 */
package com.braleno.garvovia.entity;

/**
 * One of the user's alternative accounts (majia).
 */
public class MajiaInfoBean {
    private String username;
    private String password;
    private String avatar;
    private boolean select;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
