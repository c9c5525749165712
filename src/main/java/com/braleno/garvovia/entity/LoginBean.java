/*
 * Holds the login result: uid, username and token, the newGrade and newBinding strings, and a
 * bindMobile flag.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the account login / register requests.
 */
public class LoginBean {
    private String uid;
    private String username;
    private String token;
    private String newGrade;
    private String newBinding;
    /**
     * The only boolean field; it is false unless the reply sets it, and there is no setter here.
     */
    private boolean bindMobile;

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

    public String getNewBinding() {
        return newBinding;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }
}
