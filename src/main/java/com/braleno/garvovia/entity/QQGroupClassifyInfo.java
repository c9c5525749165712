/*
 * A read-only category with a string id, a name and an int iniPosition that defaults to 0 when
 * never set.
 */
package com.braleno.garvovia.entity;

/**
 * A QQ group category.
 */
public class QQGroupClassifyInfo {
    private String id;
    private String name;
    private int iniPosition;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIniPosition() {
        return iniPosition;
    }
}
