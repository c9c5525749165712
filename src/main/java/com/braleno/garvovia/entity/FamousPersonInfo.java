/*
 * Holds an expert's profile: ids and names, avatar and medal icon, and three counts (threadNum,
 * readerNum, followNum) kept as strings.
 */
package com.braleno.garvovia.entity;

/**
 * A famous person's (expert's) profile.
 */
public class FamousPersonInfo {
    private String eid;
    private String username;
    private String avatar;
    private String medalIcon;
    private String threadNum;
    private String readerNum;
    private String followNum;
    /**
     * The only int field. It defaults to 0, is read through getIsFollow, and has no setter to
     * change it here.
     */
    private int isFollow;

    public String getEid() {
        return eid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public String getThreadNum() {
        return threadNum;
    }

    public String getReaderNum() {
        return readerNum;
    }

    public String getFollowNum() {
        return followNum;
    }

    public int getIsFollow() {
        return isFollow;
    }
}
