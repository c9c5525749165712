/*
 * Holds one thread's id, subject, cover address, author, avatar, dateline, view count and reply
 * count, all as strings. Because it has getters only, reflection-based mapping alone fills it.
 */
package com.braleno.garvovia.entity;

/**
 * A thread of a thread collection.
 */
public class CollectionThreadsBean {
    private String tid;
    private String subject;
    private String cover_addr;
    private String author;
    private String avatar;
    private String dateline;
    private String view;
    private String replies;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getCover_addr() {
        return cover_addr;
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

    public String getView() {
        return view;
    }

    public String getReplies() {
        return replies;
    }
}
