/*
 * Organisation detail read through getters, with one setter so the follow state can be changed
 * locally. It holds display text, counts kept as strings, contact fields, coordinates and share
 * texts.
 */
package com.braleno.garvovia.entity;

/**
 * Detail of a training organisation.
 */
public class OrgDetailInfo {
    private String title;
    private String imgUrl;
    private String authIcon;
    private String scans;
    private String fans;
    private String address;
    private String phone;
    private String qq;
    /**
     * lng and lat are doubles that default to 0.0 when never set, so a missing location looks like
     * a real point.
     */
    private double lng;
    private double lat;
    /**
     * isFollow is an int flag rather than a boolean, and setIsFollow stores whatever value it gets
     * without checking it.
     */
    private int isFollow;
    private String H5Url;
    private String shareTitle;
    private String shareDes;
    private String shareImg;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAuthIcon() {
        return authIcon;
    }

    public String getScans() {
        return scans;
    }

    public String getFans() {
        return fans;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public String getH5Url() {
        return H5Url;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDes() {
        return shareDes;
    }

    public String getShareImg() {
        return shareImg;
    }
}
