/*
 * Describes one live or replay course. It holds the id, title, description, image, host name,
 * counts and price as strings, plus an int type and a string jumpType with a jump_url for where a
 * click leads.
 */
package com.braleno.garvovia.entity;

/**
 * A live / replay course list entry.
 */
public class LiveListInfo {
    private String live_id;
    private String title;
    private String description;
    private String img;
    /**
     * The only int field, defaulting to 0 when unset; jumpType is a separate String.
     */
    private int type;
    private String jumpType;
    private String jump_url;
    private String guest_host_name;
    private String course_num;
    private String buy_num;
    private String price;

    public String getLive_id() {
        return live_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getGuest_host_name() {
        return guest_host_name;
    }

    public String getCourse_num() {
        return course_num;
    }

    public String getBuy_num() {
        return buy_num;
    }

    public String getPrice() {
        return price;
    }
}
