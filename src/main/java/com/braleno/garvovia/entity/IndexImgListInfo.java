/*
 * Holds one home-page image entry as read-only fields, plus a nested Param1 that carries its own
 * param, param1 and type. Both classes are Serializable, so an entry is written out together with
 * its Param1.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * An image entry of the home page; jumpType, param and param1 tell where a click leads.
 */
public class IndexImgListInfo implements Serializable {
    private String title;
    private String image;
    private int jumpType;
    private String param;
    private Param1 param1;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getParam() {
        return param;
    }

    public Param1 getParam1() {
        return param1;
    }

    /**
     * Must be Serializable itself, because Java serialization of the outer entry also writes the
     * Param1 held in param1.
     */
    public static class Param1 implements Serializable {
        private String param;
        private String param1;
        private String type;

        public String getParam() {
            return param;
        }

        public String getParam1() {
            return param1;
        }

        public String getType() {
            return type;
        }
    }
}
