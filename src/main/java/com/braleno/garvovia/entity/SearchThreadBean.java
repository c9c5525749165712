/*
 * A read-only thread result of six strings. dateline and views are text, so ordering by them
 * compares characters, and "10" sorts before "9".
 */
package com.braleno.garvovia.entity;

/**
 * A thread search result entry.
 */
public class SearchThreadBean {
    private String tid;
    private String subject;
    private String author;
    private String avatar;
    private String dateline;
    private String views;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDateline() {
        return dateline;
    }

    public String getViews() {
        return views;
    }
}
