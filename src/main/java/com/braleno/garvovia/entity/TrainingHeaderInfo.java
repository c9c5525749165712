/*
 * Groups two lists for a training header: top_menu as TrainingNavInfo entries and recommend_nearby
 * as EduOrganizationInfo entries. The getters return the stored list itself, or null when it was
 * never set.
 */
package com.braleno.garvovia.entity;

import java.util.List;

public class TrainingHeaderInfo {
    private List<TrainingNavInfo> top_menu;
    private List<EduOrganizationInfo> recommend_nearby;

    public List<TrainingNavInfo> getTop_menu() {
        return top_menu;
    }

    public void setTop_menu(List<TrainingNavInfo> top_menu) {
        this.top_menu = top_menu;
    }

    public List<EduOrganizationInfo> getRecommend_nearby() {
        return recommend_nearby;
    }

    public void setRecommend_nearby(List<EduOrganizationInfo> recommend_nearby) {
        this.recommend_nearby = recommend_nearby;
    }
}
