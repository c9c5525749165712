/*
 * Read-only view of one organisation: the class has only getters, so its own code never writes id,
 * title, address or image.
 */
package com.braleno.garvovia.entity;

/**
 * A training organisation entry.
 */
public class EduOrganizationInfo {
    private int id;
    private String title;
    private String address;
    private String image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }
}
