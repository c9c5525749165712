/*
 * Read-only data of a third-party register: the new account's uid, username, password and token,
 * its grade, and an int newBinding flag. Nothing in the class sets these fields, so they are
 * filled from outside.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the third-party (QQ/WeChat) register request.
 */
public class NewRegisterInfo {
    private String uid;
    private String username;
    private String password;
    private String token;
    private String newGrade;
    private int newBinding;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getNewGrade() {
        return newGrade;
    }

    public int getNewBinding() {
        return newBinding;
    }
}
