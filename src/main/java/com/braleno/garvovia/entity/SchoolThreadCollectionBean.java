/*
 * A read-only collection entry pairing a ctid string with a name.
 */
package com.braleno.garvovia.entity;

/**
 * A thread collection (hot topic) of a school.
 */
public class SchoolThreadCollectionBean {
    private String ctid;
    private String name;

    public String getCtid() {
        return ctid;
    }

    public String getName() {
        return name;
    }
}
