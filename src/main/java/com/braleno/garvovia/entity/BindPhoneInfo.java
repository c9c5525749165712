/*
 * Carries the bind-phone result: a message, a conflict flag and the account fields uid,
 * original_uid, username and token. It has getters only, so reflection-based mapping alone fills
 * it.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the bind-phone requests.
 */
public class BindPhoneInfo {
    private String msg;
    private int isConflict;
    private String uid;
    private String original_uid;
    private String username;
    private String token;

    public String getMsg() {
        return msg;
    }

    public int getIsConflict() {
        return isConflict;
    }

    public String getUid() {
        return uid;
    }

    public String getOriginal_uid() {
        return original_uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
