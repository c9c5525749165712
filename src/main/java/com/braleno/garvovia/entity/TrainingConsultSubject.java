/*
 * Read-only subject entry: subjectId identifies the choice, and name has no getter, so it is
 * exposed only through toString.
 */
package com.braleno.garvovia.entity;

/**
 * A subject of the training consult form.
 */
public class TrainingConsultSubject {
    private int subjectId;
    private String name;

    public int getSubjectId() {
        return subjectId;
    }

    /** The name the form's spinner shows. */
    @Override
    public String toString() {
        return name;
    }
}
