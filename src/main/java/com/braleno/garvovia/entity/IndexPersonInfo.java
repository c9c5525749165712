/*
 * Holds one expert or school card for the home page: an int jumpType, an image, title and detail
 * title, thread, essence and follow counts, an eid and an info text. It implements Serializable;
 * every field is an int or a String, so the whole object can be serialized. Getters and setters
 * pass values through unchanged, and toString prints all nine fields with the strings quoted.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * 首页专家学校
 */
public class IndexPersonInfo implements Serializable {
    /**
     * 0 until set; which values are valid is not defined in this class.
     */
    private int jumpType;
    private String image;
    private String title;
    private String detailTitle;
    /**
     * threadNum, essenceNum and followNum are strings, so they must be parsed before any
     * arithmetic or numeric sort.
     */
    private String threadNum;
    private String essenceNum;
    private String followNum;
    private String eid;
    private String info;

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public String getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(String threadNum) {
        this.threadNum = threadNum;
    }

    public String getEssenceNum() {
        return essenceNum;
    }

    public void setEssenceNum(String essenceNum) {
        this.essenceNum = essenceNum;
    }

    public String getFollowNum() {
        return followNum;
    }

    public void setFollowNum(String followNum) {
        this.followNum = followNum;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // A null string field prints between quotes, e.g. image='null'.
        return "IndexPersonInfo{" +
                "jumpType=" + jumpType +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", detailTitle='" + detailTitle + '\'' +
                ", threadNum='" + threadNum + '\'' +
                ", essenceNum='" + essenceNum + '\'' +
                ", followNum='" + followNum + '\'' +
                ", eid='" + eid + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
