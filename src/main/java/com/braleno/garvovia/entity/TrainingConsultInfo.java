/*
 * Read-only grade entry: gradeId identifies the choice, getSubjects lists what can be picked under
 * it, and name is exposed only through toString.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * A grade of the training consult form with its subjects.
 */
public class TrainingConsultInfo {
    private int gradeId;
    private String name;
    private List<TrainingConsultSubject> subjects;

    public int getGradeId() {
        return gradeId;
    }

    public List<TrainingConsultSubject> getSubjects() {
        return subjects;
    }

    /** The name the form's spinner shows. */
    @Override
    public String toString() {
        return name;
    }
}
