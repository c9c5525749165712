/*
 * Holds a follow or unfollow reply: status, a top-level msg, an ErrorModel, and a success_response
 * whose int favid carries the new state.
 */
package com.braleno.garvovia.entity;

/**
 * Response of the follow / unfollow requests; success_response.favid is the new follow state.
 */
public class MyFollowInfo {
    private int status;
    /**
     * Separate from error_response.msg, so a message can arrive in either place.
     */
    private String msg;
    private Success_response success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Success_response getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public static class Success_response {
        private int favid;

        public int getFavid() {
            return favid;
        }
    }
}
