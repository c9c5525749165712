/*
 * Wraps the subscribed thread list. Each entry holds the thread's tid and fid, its author's id,
 * name and avatar, the subject and a dateline, all as strings.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the subscribed threads request.
 */
public class MySubscibeInfo {
    private List<Success_response> success_response;

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String tid;
        private String fid;
        private String authorid;
        /**
         * Named subject, while Event.Success_response names its thread text title, so code
         * handling both lists reads different getters.
         */
        private String subject;
        private String author;
        private String avatar;
        private String dateline;

        public String getTid() {
            return tid;
        }

        public String getFid() {
            return fid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public String getSubject() {
            return subject;
        }

        public String getAuthor() {
            return author;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
