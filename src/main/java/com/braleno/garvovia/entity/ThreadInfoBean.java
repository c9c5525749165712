/*
 * A read-only thread entry: an int type with a string param, display texts, an avatar, and an
 * essence flag that defaults to false.
 */
package com.braleno.garvovia.entity;

/**
 * A thread list entry of the communication / person pages.
 */
public class ThreadInfoBean {
    /**
     * type and param are kept as a pair, and this class interprets neither.
     */
    private int type;
    private String param;
    private String title;
    private String author;
    private String description;
    private String avatar;
    private boolean essence;

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isEssence() {
        return essence;
    }
}
