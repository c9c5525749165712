/*
 * Wraps the expert category response: a status, then either a list of id and title categories or
 * an ErrorModel.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the expert category request.
 */
public class ExpertClassifyInfo {
    private int status;
    private List<ExpertClassify> success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public List<ExpertClassify> getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    /**
     * The category id is a String, not an int, so comparisons must use equals rather than numeric
     * checks.
     */
    public static class ExpertClassify {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
