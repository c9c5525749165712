/*
 * Read-only holder: the four private fields have getters only, so once an option is filled, its
 * id, title and follow-up cannot be changed through this class.
 */
package com.braleno.garvovia.entity;

/**
 * An option of a training question; nextType and nextQuestionId say what follows when it is chosen.
 */
public class TrainQuestionOptionBean {
    private String optionId;
    private String title;
    private int nextType;
    private String nextQuestionId;

    public String getOptionId() {
        return optionId;
    }

    public String getTitle() {
        return title;
    }

    public int getNextType() {
        return nextType;
    }

    public String getNextQuestionId() {
        return nextQuestionId;
    }
}
