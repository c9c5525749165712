/*
 * Read-only menu entry with a numeric type, an image and a url, none of which has a setter, so
 * they are only read here.
 */
package com.braleno.garvovia.entity;

/**
 * A top menu entry of the training page.
 */
public class TrainingNavInfo {
    private int type;
    private String image;
    private String url;

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
