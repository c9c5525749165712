/*
 * Holds only the msg string of a feedback reply; it is null until filled.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the feedback request.
 */
public class FeedBackResult {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
