/*
 * Read-only comment row: the writer, the text, the dateline as given text and a star count, plus
 * the reply's author and text.
 */
package com.braleno.garvovia.entity;

/**
 * A comment on a course video, with the reply to it.
 */
public class VideoCommentInfo {
    private String username;
    private String avatar;
    private String comment;
    private String dateline;
    /**
     * stars is a plain int with no range check here.
     */
    private int stars;
    private String reply_username;
    private String reply_comment;

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getDateline() {
        return dateline;
    }

    public int getStars() {
        return stars;
    }

    public String getReply_username() {
        return reply_username;
    }

    public String getReply_comment() {
        return reply_comment;
    }
}
