/*
 * A grade-category response made of a status, a success part and an error part. The success part
 * is a list of categories, each with a mutable select flag.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the school grade category request.
 */
public class SchoolGradeClassifyInfo {
    private int status;
    private List<GradeClassifyInfo> success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public List<GradeClassifyInfo> getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public static class GradeClassifyInfo {
        private int id;
        private String category;
        /**
         * select defaults to false and setSelect changes it in place. Nothing here keeps only one
         * category selected, so a caller that wants a single choice must clear the others.
         */
        private boolean select;

        public int getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
