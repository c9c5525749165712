/*
 * Holds one user's uid, username and avatar, all strings exposed only through getters.
 */
package com.braleno.garvovia.entity;

/**
 * A user who bought / joined a live course.
 */
public class LiveReplayUsersInfo {
    private String uid;
    private String username;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
