package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * A thread link entry of the home page; jumpType and extras tell where a click leads.
 */
public class IndexThreadInfo implements Serializable {
    private String tid;
    private String title;
    private String img;
    private String description;
    private String jumpType;
    private String extras;
    private String shareUrl;

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getExtras() {
        return extras;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
