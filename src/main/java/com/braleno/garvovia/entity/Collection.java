/*
 * Describes a post collection: its name, description, author id and name, follower and thread
 * counts, founder avatar and follow status. Every field, counts included, is a String with no
 * checks, so a count arrives as text and must be parsed before arithmetic, and any field is null
 * until set. toString lists all eight fields in declaration order.
 */
package com.braleno.garvovia.entity;

/**
 * 帖子合集实体类
 */
public class Collection {

    /**
     * The class's simple name matches java.util.Collection, so a file that uses both must write
     * one of them fully qualified.
     */
    private String collection_name;
    private String collection_des;
    private String authorid;
    private String author_name;
    /**
     * follow_num and thread_num are strings, so sorting or comparing them compares text, where 10
     * sorts before 9.
     */
    private String follow_num;
    private String thread_num;
    private String collection_founder_avatar;
    private String follow_status;

    public String getCollection_name() {
        return collection_name;
    }

    public void setCollection_name(String collection_name) {
        this.collection_name = collection_name;
    }

    public String getCollection_des() {
        return collection_des;
    }

    public void setCollection_des(String collection_des) {
        this.collection_des = collection_des;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getThread_num() {
        return thread_num;
    }

    public void setThread_num(String thread_num) {
        this.thread_num = thread_num;
    }

    public String getCollection_founder_avatar() {
        return collection_founder_avatar;
    }

    public void setCollection_founder_avatar(String collection_founder_avatar) {
        this.collection_founder_avatar = collection_founder_avatar;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    @Override
    public String toString() {
        return "Collection [collection_name=" + collection_name + ", collection_des=" + collection_des + ", authorid="
                + authorid + ", author_name=" + author_name + ", follow_num=" + follow_num + ", thread_num="
                + thread_num + ", collection_founder_avatar=" + collection_founder_avatar + ", follow_status="
                + follow_status + "]";
    }
}
