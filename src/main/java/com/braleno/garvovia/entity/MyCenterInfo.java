/*
 * Wraps the user center reply in success_response. That object groups a User_info profile, a
 * Follow block of three follow counts, a Message block of three message counts, and loose fields.
 * The loose fields are the currency and springMall strings, the isShowVideoLive and isSignToday
 * ints, and the push_url and channel_id strings. Follow carries the same fields as
 * MyCenterFollowInfo, and Message the same as MyCenterMessageInfo, so this one holder covers what
 * those two hold separately.
 */
package com.braleno.garvovia.entity;

/**
 * Response of the user center request.
 */
public class MyCenterInfo {
    /**
     * Null unless filled; the class has no status or error_response to check instead.
     */
    private Success_response success_response;

    public Success_response getSuccess_response() {
        return success_response;
    }

    public static class Success_response {
        private User_info user_info;
        private Follow follow;
        private Message message;
        private String currency;
        private String springMall;
        /**
         * isShowVideoLive and isSignToday are ints, so they are compared as numbers and default to
         * 0.
         */
        private int isShowVideoLive;
        private int isSignToday;
        private String push_url;
        private String channel_id;

        public User_info getUser_info() {
            return user_info;
        }

        public Follow getFollow() {
            return follow;
        }

        public Message getMessage() {
            return message;
        }

        public String getCurrency() {
            return currency;
        }

        public String getSpringMall() {
            return springMall;
        }

        public int getIsShowVideoLive() {
            return isShowVideoLive;
        }

        public int getIsSignToday() {
            return isSignToday;
        }

        public String getPush_url() {
            return push_url;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public static class User_info {
            private String username;
            private String avatar;
            private String grouptitle;
            /**
             * regdate is kept as a String, not a parsed date.
             */
            private String regdate;

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getGrouptitle() {
                return grouptitle;
            }

            public String getRegdate() {
                return regdate;
            }
        }

        /**
         * Its three counts are Strings and need parsing before any arithmetic.
         */
        public static class Follow {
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

        /**
         * Has the same three fields as MyCenterMessageInfo.Success_response, also kept as strings.
         */
        public static class Message {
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
}
