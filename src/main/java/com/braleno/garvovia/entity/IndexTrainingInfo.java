/*
 * Holds one training block of the home page: an image, a description and a list of buttons, each
 * with a title, an image, an integer type and an integer param. getButtonArray returns the stored
 * list itself, which is null when it was never set.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A training recommendation block of the home page with its buttons.
 */
public class IndexTrainingInfo implements Serializable {
    private String img;
    private String desc;
    private List<TrainingButtonInfo> buttonArray;

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public List<TrainingButtonInfo> getButtonArray() {
        return buttonArray;
    }

    /**
     * Serializable as well, so the buttons in buttonArray can be written out with the block.
     */
    public static class TrainingButtonInfo implements Serializable {
        private String title;
        private String image;
        private int type;
        private int param;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public int getType() {
            return type;
        }

        public int getParam() {
            return param;
        }
    }
}
