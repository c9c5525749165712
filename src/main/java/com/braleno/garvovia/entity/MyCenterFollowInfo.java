/*
 * Wraps only success_response, whose three count strings foluscount, folusthcount and folmyuscount
 * match the fields of MyCenterInfo's Follow.
 */
package com.braleno.garvovia.entity;

/**
 * Response of the follow counts request.
 */
public class MyCenterFollowInfo {
    /**
     * This class has no status or error_response field, unlike Event or Item.
     */
    private Success_response success_response;

    public Success_response getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String foluscount;
        private String folusthcount;
        private String folmyuscount;

        public String getFoluscount() {
            return foluscount;
        }

        public String getFolusthcount() {
            return folusthcount;
        }

        public String getFolmyuscount() {
            return folmyuscount;
        }
    }
}
