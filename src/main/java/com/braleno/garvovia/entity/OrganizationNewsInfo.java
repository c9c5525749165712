/*
 * A read-only news entry of five strings. date is kept as text and url is a plain string, so
 * neither is parsed or validated here.
 */
package com.braleno.garvovia.entity;

/**
 * A news entry of a training organisation.
 */
public class OrganizationNewsInfo {
    private String title;
    private String imgUrl;
    private String date;
    private String digest;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDate() {
        return date;
    }

    public String getDigest() {
        return digest;
    }

    public String getUrl() {
        return url;
    }
}
