/*
 * One hall of fame expert: string profile fields, the counts article and fans kept as strings, and
 * isFollow as an int.
 */
package com.braleno.garvovia.entity;

/**
 * An expert of the hall of fame.
 */
public class FameHallInfo {
    private String eid;
    private String name;
    private String brief;
    private String avatar;
    private String medal;
    private String article;
    private String fans;
    /**
     * An int rather than a boolean, so readers compare it to a number. It defaults to 0 when
     * nothing sets it.
     */
    private int isFollow;

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMedal() {
        return medal;
    }

    public String getArticle() {
        return article;
    }

    public String getFans() {
        return fans;
    }

    public int getIsFollow() {
        return isFollow;
    }
}
