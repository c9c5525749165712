/*
 * Pairs one education level (eduId, eduName) with the list of AreaBean areas that can be chosen
 * under it.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * A school filter condition: an education level with its areas.
 */
public class FilterCondition {
    private int eduId;
    private String eduName;
    private List<AreaBean> area;

    public int getEduId() {
        return eduId;
    }

    public String getEduName() {
        return eduName;
    }

    public List<AreaBean> getArea() {
        return area;
    }

    /**
     * One area, as an int id and a display name; areaId is 0 when unset.
     */
    public static class AreaBean {
        private int areaId;
        private String areaName;

        public int getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }
    }
}
