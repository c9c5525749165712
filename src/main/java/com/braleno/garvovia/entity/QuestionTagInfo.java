/*
 * A mutable tag entry: id, label and follow can be changed in place, while cid is read-only.
 */
package com.braleno.garvovia.entity;

/**
 * A question tag (label) that the user can follow.
 */
public class QuestionTagInfo {
    private int id;
    private String label;
    private String cid;
    private boolean follow;

    /**
     * The explicit no-argument constructor lets callers create an empty tag and fill it with the
     * setters, and follow starts false.
     */
    public QuestionTagInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCid() {
        return cid;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
