/*
 * A read-only tag category: an int id that defaults to 0, and a title.
 */
package com.braleno.garvovia.entity;

/**
 * A question tag category.
 */
public class QuestionTagClassify {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
