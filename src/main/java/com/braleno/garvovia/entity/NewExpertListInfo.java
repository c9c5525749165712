/*
 * A mutable expert list entry. Most identifiers and display fields are read-only. id, fid and the
 * follow and choose flags have setters, so an entry can be built in code or have those two flags
 * changed in place.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * An expert list entry; also built by the app from intent extras and passed on as "expertInfo".
 */
public class NewExpertListInfo implements Serializable {
    private String id;
    private String fid;
    private String tid;
    private String title;
    private String avatar;
    private String content;
    private String brief;
    /**
     * comments and viewcounts are strings, not numbers, so any arithmetic on them needs parsing
     * first and fails on non-numeric text.
     */
    private String comments;
    private String viewcounts;
    /**
     * follow and choose default to false for an entry created with new and never set.
     */
    private boolean follow;
    private boolean choose;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getBrief() {
        return brief;
    }

    public String getComments() {
        return comments;
    }

    public String getViewcounts() {
        return viewcounts;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
