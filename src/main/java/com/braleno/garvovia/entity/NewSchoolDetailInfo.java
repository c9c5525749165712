/*
 * School detail data read through getters that keep the fields' snake_case names. Only
 * follow_status has a setter, so a follow toggle can update the loaded detail in place without
 * reloading it.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * success_response of the school detail request.
 */
public class NewSchoolDetailInfo {
    private int school_id;
    private String name;
    private String cover;
    private String area;
    private int edu_level;
    private String threads;
    private String follow_num;
    private int follow_status;
    /**
     * latitude and longitude are doubles that default to 0.0 when never set, and 0.0 is a valid
     * coordinate rather than a missing-value marker.
     */
    private double latitude;
    private double longitude;
    /**
     * navigation has no initializer and stays null if never assigned.
     */
    private List<SchoolNavInfo> navigation;

    public int getSchool_id() {
        return school_id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getArea() {
        return area;
    }

    public int getEdu_level() {
        return edu_level;
    }

    public String getThreads() {
        return threads;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<SchoolNavInfo> getNavigation() {
        return navigation;
    }
}
