/*
 * Wraps a list of followed users, each giving followuid, fusername and avatar. The shape matches
 * MyFansInfo, but the names differ from its uid and username.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * Response of the followed users request.
 */
public class MyFocusingInfo {
    private List<Success_response> success_response;

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String followuid;
        private String fusername;
        private String avatar;

        public String getFollowuid() {
            return followuid;
        }

        public String getFusername() {
            return fusername;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
