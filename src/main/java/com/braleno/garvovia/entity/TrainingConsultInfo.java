package com.braleno.garvovia.entity;

import java.util.List;

/**
 * A grade of the training consult form with its subjects.
 */
public class TrainingConsultInfo {
    private int gradeId;
    private List<TrainingConsultSubject> subjects;

    public int getGradeId() {
        return gradeId;
    }

    public List<TrainingConsultSubject> getSubjects() {
        return subjects;
    }
}
