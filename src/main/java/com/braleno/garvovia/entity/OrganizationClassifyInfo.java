/*
 * A read-only category with an int id and a title, set only from outside the class.
 */
package com.braleno.garvovia.entity;

/**
 * A training organisation category.
 */
public class OrganizationClassifyInfo {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
