/*
 * A grade response made of a status, a success part and an error part. The success part is a list
 * of GradeInfo pairs of an int grade and a name.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the school grade request.
 */
public class SchoolGradeInfo {
    private int status;
    private List<GradeInfo> success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public List<GradeInfo> getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public static class GradeInfo {
        /**
         * grade defaults to 0 when never set.
         */
        private int grade;
        private String name;

        public int getGrade() {
            return grade;
        }

        public String getName() {
            return name;
        }
    }
}
