/*
 * A read-only navigation entry: title, image and color describe how it looks, and type, param and
 * param1 are strings this class does not interpret.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * A navigation entry of the news / campaign pages.
 */
public class NewsNavInfo implements Serializable {
    private String title;
    private String type;
    private String param;
    private String param1;
    private String color;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getParam1() {
        return param1;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }
}
