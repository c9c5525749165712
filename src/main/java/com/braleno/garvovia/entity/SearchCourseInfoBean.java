/*
 * A read-only course result of seven strings. agelimit, date and price stay as text, so filtering
 * or sorting by them compares strings, not numbers or dates.
 */
package com.braleno.garvovia.entity;

/**
 * A course search result entry.
 */
public class SearchCourseInfoBean {
    private String name;
    private String img;
    private String seller;
    private String agelimit;
    private String date;
    private String price;
    private String url;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getSeller() {
        return seller;
    }

    public String getAgelimit() {
        return agelimit;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
