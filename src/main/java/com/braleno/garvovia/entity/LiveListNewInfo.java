/*
 * Groups a live-list response into three lists, jingxuan and list of LiveListInfo and lunbotu of
 * LunBoInfo, stored and returned as given with no null checks, so any may be null until set.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * 直播列表再次封装
 */
public class LiveListNewInfo {
    private List<LiveListInfo> jingxuan;
    private List<LiveListInfo> list;
    private List<LunBoInfo> lunbotu;

    public List<LunBoInfo> getLunbotu() {
        return lunbotu;
    }

    public void setLunbotu(List<LunBoInfo> lunbotu) {
        this.lunbotu = lunbotu;
    }

    public List<LiveListInfo> getJingxuan() {
        return jingxuan;
    }

    public void setJingxuan(List<LiveListInfo> jingxuan) {
        this.jingxuan = jingxuan;
    }

    public List<LiveListInfo> getList() {
        return list;
    }

    public void setList(List<LiveListInfo> list) {
        this.list = list;
    }
}
