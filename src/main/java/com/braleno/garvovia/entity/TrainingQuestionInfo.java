/*
 * Read-only question text and option list; getOptionArray returns the stored list itself, not a
 * copy.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * A training question with its options.
 */
public class TrainingQuestionInfo {
    private String question;
    private List<TrainQuestionOptionBean> optionArray;

    public String getQuestion() {
        return question;
    }

    public List<TrainQuestionOptionBean> getOptionArray() {
        return optionArray;
    }
}
