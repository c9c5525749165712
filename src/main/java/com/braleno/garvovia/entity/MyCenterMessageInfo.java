/*
 * Wraps only success_response, with three message count strings (rep_thread_prompt, site_pm and
 * sys_msg), the same fields as MyCenterInfo's Message.
 */
package com.braleno.garvovia.entity;

/**
 * Response of the message counts request.
 */
public class MyCenterMessageInfo {
    /**
     * No status or error_response field exists here to report a failure.
     */
    private Success_response success_response;

    public Success_response getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private String rep_thread_prompt;
        private String site_pm;
        private String sys_msg;

        public String getRep_thread_prompt() {
            return rep_thread_prompt;
        }

        public String getSite_pm() {
            return site_pm;
        }

        public String getSys_msg() {
            return sys_msg;
        }
    }
}
