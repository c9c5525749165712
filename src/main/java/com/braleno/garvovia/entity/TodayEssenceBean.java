/*
 * A read-only list entry of eleven strings covering identity, content, counts, board, author, time
 * and avatar. None of them is parsed, so readNum and replyNum are shown as received.
 */
package com.braleno.garvovia.entity;

/**
 * A "today essence" list entry.
 */
public class TodayEssenceBean {
    private String tid;
    /**
     * type and extras are kept as text beside tid, and nothing here checks that they agree.
     */
    private String type;
    private String title;
    private String extras;
    private String detail;
    private String readNum;
    private String replyNum;
    private String board;
    private String author;
    private String time;
    private String avatar;

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getExtras() {
        return extras;
    }

    public String getDetail() {
        return detail;
    }

    public String getReadNum() {
        return readNum;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getBoard() {
        return board;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    public String getAvatar() {
        return avatar;
    }
}
