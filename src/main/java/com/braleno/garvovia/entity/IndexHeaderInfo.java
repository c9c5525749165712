/*
 * Holds the home page header: a carousel of LunBoInfo, a list of tip strings and the featured
 * course title, with no null handling in its getters.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页头部实体类
 */
public class IndexHeaderInfo implements Serializable {
    //轮播图
    private List<LunBoInfo> carousel;
    /**
     * Serializing this object succeeds only if the list instances in carousel and tipArray, and
     * their elements, are serializable too.
     */
    private List<String> tipArray;
    private String gradeTitle;//精品课程标题

    public List<LunBoInfo> getCarousel() {
        return carousel;
    }

    public void setCarousel(List<LunBoInfo> carousel) {
        this.carousel = carousel;
    }

    public List<String> getTipArray() {
        return tipArray;
    }

    public void setTipArray(List<String> tipArray) {
        this.tipArray = tipArray;
    }

    public String getGradeTitle() {
        return gradeTitle;
    }

    public void setGradeTitle(String gradeTitle) {
        this.gradeTitle = gradeTitle;
    }
}
