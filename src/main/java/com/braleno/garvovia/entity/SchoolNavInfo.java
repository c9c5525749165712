/*
 * A read-only navigation entry with display fields and a target given by an int type, a string
 * param and a list of strings param1.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * A school navigation entry; type and param/param1 tell where a click leads.
 */
public class SchoolNavInfo {
    private String name;
    private String title;
    private String icon;
    private String color;
    private int type;
    private String param;
    /**
     * Unlike param, param1 is a list, and it stays null when never set.
     */
    private List<String> param1;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public List<String> getParam1() {
        return param1;
    }
}
