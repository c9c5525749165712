/*
 * Read-only form field data. contents stays null when never set, and the int type sits beside the
 * string style without being tied to it here.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * One field of the contest sign-up form: style picks the input kind, contents the choices.
 */
public class SignUpInfo {
    private String title;
    private String style;
    private int type;
    private List<String> contents;

    public String getTitle() {
        return title;
    }

    public String getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public List<String> getContents() {
        return contents;
    }
}
