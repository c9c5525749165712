/*
 * A read-only person entry of four strings. level is text, not a number, so it is shown or
 * compared as given.
 */
package com.braleno.garvovia.entity;

/**
 * A person (expert) list entry.
 */
public class PersonInfoBean {
    private String name;
    private String level;
    private String des;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getDes() {
        return des;
    }

    public String getAvatar() {
        return avatar;
    }
}
