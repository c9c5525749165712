/*
 * A read-only verify-code reply holding verify plus an account's uid, username and token, all
 * strings that stay null when never set.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the phone verify-code requests.
 */
public class PhoneVerifyInfo {
    private String verify;
    private String uid;
    private String username;
    private String token;

    public String getVerify() {
        return verify;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
