/*
 * A Serializable news entry with only getters. Every field, including time_msg and type, is a
 * String, so values pass through unchanged as text, and the whole entry can be put into an intent
 * or bundle.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * One news list entry (list element of NewsInfo's success_response.news and of the news list
 * responses).
 */
public class NewsInfos implements Serializable {
    private String tid;
    private String title;
    /**
     * type, classify and category are separate string fields, and nothing here relates them or
     * checks them.
     */
    private String type;
    private String extras;
    private String shareurl;
    private String classify;
    private String description;
    private String img;
    private String time_msg;
    private String category;
    private String logo;

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getExtras() {
        return extras;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getClassify() {
        return classify;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getTime_msg() {
        return time_msg;
    }

    public String getCategory() {
        return category;
    }

    public String getLogo() {
        return logo;
    }
}
