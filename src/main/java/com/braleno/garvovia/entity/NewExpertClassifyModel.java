/*
 * Plain expert-category data with no setters or constructor, so its fields can only be set by
 * reflection or deserialization.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An expert category with its sub-labels; carried in a bundle as "classify".
 */
public class NewExpertClassifyModel implements Serializable {
    private String label;
    private String img;
    private ArrayList<SubLabel> sublabel;

    public String getLabel() {
        return label;
    }

    public String getImg() {
        return img;
    }

    public ArrayList<SubLabel> getSublabel() {
        return sublabel;
    }

    /**
     * Must stay Serializable: serializing the outer model writes every list element, and one
     * non-serializable element makes the whole write fail.
     */
    public static class SubLabel implements Serializable {
        private String subTitle;

        public String getSubTitle() {
            return subTitle;
        }
    }
}
