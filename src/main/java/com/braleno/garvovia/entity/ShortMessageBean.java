/*
 * A read-only message of four strings: the author's authorid and avatar, the message text, and a
 * dateline kept as text.
 */
package com.braleno.garvovia.entity;

/**
 * A short (private) message.
 */
public class ShortMessageBean {
    private String authorid;
    private String avatar;
    private String message;
    private String dateline;

    public String getAuthorid() {
        return authorid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }
}
