/*
 * Holds one expert question entry as string fields, each read through a getter. It is
 * Serializable, so a whole entry can be written into an Intent or Bundle.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * An expert question (ask) list entry.
 */
public class ExpertQuestionInfo implements Serializable {
    private String tid;
    private String pid;
    private String fid;
    private String eid;
    private String cid;
    private String viewcount;
    private String ispay;
    private String isfree;
    private String resttime;
    private String message;
    private String expert;
    private String brief;
    private String avatar;

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }

    public String getFid() {
        return fid;
    }

    public String getEid() {
        return eid;
    }

    public String getCid() {
        return cid;
    }

    public String getViewcount() {
        return viewcount;
    }

    public String getIspay() {
        return ispay;
    }

    /**
     * The only setter, so ispay is the one field callers can change once the entry is filled.
     */
    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getIsfree() {
        return isfree;
    }

    public String getResttime() {
        return resttime;
    }

    public String getMessage() {
        return message;
    }

    public String getExpert() {
        return expert;
    }

    public String getBrief() {
        return brief;
    }

    public String getAvatar() {
        return avatar;
    }
}
