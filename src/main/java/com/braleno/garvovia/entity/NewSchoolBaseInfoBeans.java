/*
 * A read-only school thread entry whose fields, including posttime, are all strings, so any date
 * or number formatting happens where they are used.
 */
package com.braleno.garvovia.entity;

/**
 * A school thread / news list entry.
 */
public class NewSchoolBaseInfoBeans {
    private String tid;
    private String subject;
    private String tag;
    private String avatar;
    private String author;
    /**
     * posttime is kept as text exactly as received, so any comparison on it is a string comparison
     * unless it is parsed first.
     */
    private String posttime;
    private String thread;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getTag() {
        return tag;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthor() {
        return author;
    }

    public String getPosttime() {
        return posttime;
    }

    public String getThread() {
        return thread;
    }
}
