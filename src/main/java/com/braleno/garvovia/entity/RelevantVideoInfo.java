/*
 * A read-only video entry whose counts and price are all strings, so videoPrice is shown as
 * received and any arithmetic on it needs parsing first.
 */
package com.braleno.garvovia.entity;

/**
 * A related video entry of the live detail page.
 */
public class RelevantVideoInfo {
    private String videoName;
    private String videoImg;
    private String videoNum;
    private String watchNum;
    private String videoPrice;

    public String getVideoName() {
        return videoName;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public String getWatchNum() {
        return watchNum;
    }

    public String getVideoPrice() {
        return videoPrice;
    }
}
