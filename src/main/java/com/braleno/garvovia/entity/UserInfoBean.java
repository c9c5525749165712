/*
 * Envelope of the user info reply: a status plus a success part and an error part. Only the nested
 * UserInfo is Serializable, so that part alone can go into a bundle.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * Response of the user info request.
 */
public class UserInfoBean {
    private int status;
    private UserInfo success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public UserInfo getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    /**
     * The user's profile; carried in a bundle as "userInfo".
     */
    public static class UserInfo implements Serializable {
        /**
         * All five profile fields are Strings, gender and newGrade included, and none of them has
         * a setter.
         */
        private String username;
        private String avatar;
        private String mobile;
        private String newGrade;
        private String gender;

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNewGrade() {
            return newGrade;
        }

        public String getGender() {
            return gender;
        }
    }
}
