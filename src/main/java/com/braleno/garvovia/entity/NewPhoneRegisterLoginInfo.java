/*
 * Read-only result of a phone login or register. It holds the signed-in account's uid, username,
 * token and grade, two int flags, and a list of the accounts bound to the phone, each with a
 * username and password.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * success_response of the phone login/register requests; passed on as "loginInfo".
 */
public class NewPhoneRegisterLoginInfo implements Serializable {
    private String uid;
    private String username;
    private String token;
    private String newGrade;
    private int isRegister;
    private int isBindMobile;
    /**
     * The list is written along with the outer object when it is serialized, which is why
     * MultiUserInfo also implements Serializable.
     */
    private List<MultiUserInfo> userList;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getNewGrade() {
        return newGrade;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public int getIsBindMobile() {
        return isBindMobile;
    }

    /**
     * The field has no initializer, so this returns null when no list was ever assigned.
     */
    public List<MultiUserInfo> getUserList() {
        return userList;
    }

    /**
     * One of several accounts bound to the phone number.
     */
    public static class MultiUserInfo implements Serializable {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
