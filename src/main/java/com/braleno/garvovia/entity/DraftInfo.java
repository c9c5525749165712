/*
 * Holds one saved draft as an int id and plain mutable strings. The no-argument constructor leaves
 * every string null and id at 0 until the setters fill them.
 */
package com.braleno.garvovia.entity;

/**
 * A saved post draft (drafts table).
 */
public class DraftInfo {
    /**
     * Only written through setId; no getter in this class reads it back.
     */
    private int id;
    private String fid;
    private String title;
    private String html;
    private String text;

    public DraftInfo() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
