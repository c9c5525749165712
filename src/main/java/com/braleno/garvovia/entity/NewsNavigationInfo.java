/*
 * Groups the header sections as the shared entry types LunBoInfo, NewsNavInfo, NewsInfos and
 * ExpertQuestionInfo, each readable on its own.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * success_response of the news page header request: carousel, navigation, sticky threads, course
 * video and questions.
 */
public class NewsNavigationInfo {
    private List<LunBoInfo> carousel;
    private List<NewsNavInfo> navigation;
    private List<NewsInfos> sticklist;
    /**
     * videolist is a single NewsInfos, not a list, despite its name, so callers get one entry or
     * null.
     */
    private NewsInfos videolist;
    private List<ExpertQuestionInfo> reasklist;

    public List<LunBoInfo> getCarousel() {
        return carousel;
    }

    public List<NewsNavInfo> getNavigation() {
        return navigation;
    }

    public List<NewsInfos> getSticklist() {
        return sticklist;
    }

    public NewsInfos getVideolist() {
        return videolist;
    }

    public List<ExpertQuestionInfo> getReasklist() {
        return reasklist;
    }
}
