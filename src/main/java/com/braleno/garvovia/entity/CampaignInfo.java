/*
 * Holds one campaign's display fields (title, image, status text, counts, price, online flag,
 * recommend flag) and its click target. The no-argument constructor lets mapping libraries build
 * instances.
 */
package com.braleno.garvovia.entity;

/**
 * A campaign (activity) entry; type, param and param1 tell where a click leads.
 */
public class CampaignInfo {
    private String title;
    private String type;
    private String param;
    private String param1;
    private String img;
    private String statusDes;
    private String viewCount;
    private String joinCount;
    private String price;
    private String online;
    private boolean recommend;
    private int status;

    public CampaignInfo() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only title, type and param have setters, so code can assemble an entry by hand. All other
     * fields come only from mapping.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam1() {
        return param1;
    }

    public String getImg() {
        return img;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public String getPrice() {
        return price;
    }

    public String getOnline() {
        return online;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public int getStatus() {
        return status;
    }
}
