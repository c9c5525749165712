/*
 * Wraps a list of fans, each with uid, username and avatar strings. There is no status or
 * error_response to check, only the list.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the fans (readers) list request.
 */
public class MyFansInfo {
    /**
     * Null unless filled; a missing list and an empty list are different cases for a reader.
     */
    private List<Success_response> success_response;

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String uid;
        private String username;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
