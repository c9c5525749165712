/*
 * Read-only description of one expert ad: an int type, the string ids fid and eid, title, content
 * and the new_img image reference.
 */
package com.braleno.garvovia.entity;

/**
 * An expert ad (banner) entry.
 */
public class ExpertAdsBean {
    private int type;
    private String fid;
    private String eid;
    private String title;
    private String content;
    private String new_img;

    public int getType() {
        return type;
    }

    public String getFid() {
        return fid;
    }

    public String getEid() {
        return eid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNew_img() {
        return new_img;
    }
}
