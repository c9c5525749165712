/*
 * Wraps a list of notices, each with author, avatar, note text and a dateline, all strings; no
 * status or error_response is kept.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the user's notices request.
 */
public class MyNewsInfo {
    private List<Success_response> success_response;

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String author;
        private String avatar;
        private String note;
        /**
         * dateline is a String, so any time handling must parse it first.
         */
        private String dateline;

        public String getAuthor() {
            return author;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNote() {
            return note;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
