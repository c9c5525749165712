/*
 * Maps the favourite-threads reply as just a list of entries. It has no status or error field, so
 * failures are not visible through this class. Each entry keeps its ids, counts and dateline as
 * strings, exactly as received.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the favourite threads request.
 */
public class CollectionInfo {
    /**
     * Null when the reply has no success_response key, so callers should check it before
     * iterating.
     */
    private List<Success_response> success_response;

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String id;
        private String fid;
        private String authorid;
        private String title;
        private String author;
        private String avatar;
        private String dateline;
        private String replies;

        public String getId() {
            return id;
        }

        public String getFid() {
            return fid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public String getTitle() {
            return title;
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

        public String getReplies() {
            return replies;
        }
    }
}
