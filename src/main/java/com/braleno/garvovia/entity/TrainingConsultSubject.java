package com.braleno.garvovia.entity;

/**
 * A subject of the training consult form.
 */
public class TrainingConsultSubject {
    private int subjectId;

    public int getSubjectId() {
        return subjectId;
    }
}
