/*
 * Groups grades under a category name. Each GradeContent holds a grade's sid and text plus a
 * mutable isclick flag.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * A grade category with its grades.
 */
public class GradeClassify {
    private String category;
    private ArrayList<GradeContent> content;

    public String getCategory() {
        return category;
    }

    public ArrayList<GradeContent> getContent() {
        return content;
    }

    public static class GradeContent {
        private String sid;
        private String grade;
        /**
         * The only mutable state here. It starts false, so a new grade reads as not clicked until
         * setIsclick(true) is called.
         */
        private boolean isclick;

        public String getSid() {
            return sid;
        }

        public String getGrade() {
            return grade;
        }

        public boolean isclick() {
            return isclick;
        }

        public void setIsclick(boolean isclick) {
            this.isclick = isclick;
        }
    }
}
