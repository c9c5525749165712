/*
 * A response wrapper with only a success part. Unlike NewsInfo it has no status or error field, so
 * a reply without a success part yields null from getSuccess_response().
 */
package com.braleno.garvovia.entity;

/**
 * Response of another user's info request.
 */
public class OtherUserInfo {
    private Success_response success_response;

    public Success_response getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String uid;
        private String username;
        private String avatar;
        /**
         * The activity counts are strings and are shown as received. follow_status alone is an int
         * and has no setter, so a follow change cannot be stored in this object.
         */
        private String article;
        private String comment;
        private String threads;
        private String posts;
        private String follower;
        private int follow_status;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getArticle() {
            return article;
        }

        public String getComment() {
            return comment;
        }

        public String getThreads() {
            return threads;
        }

        public String getPosts() {
            return posts;
        }

        public String getFollower() {
            return follower;
        }

        public int getFollow_status() {
            return follow_status;
        }
    }
}
