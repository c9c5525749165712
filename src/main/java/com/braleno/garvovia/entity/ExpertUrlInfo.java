/*
 * Holds the link and sharing data for an expert page: url, title, tid, avatar, shareDes,
 * springwater_num, a groupuser list of strings, cid, shareUrl and a canAsk flag. It implements
 * Serializable, and every field is a String, an ArrayList of String or a boolean, so Java
 * serialization can write a whole instance. Getters and setters pass values through unchanged, and
 * toString lists all ten fields.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专家链接实体类
 */
public class ExpertUrlInfo implements Serializable{
    private String url;
    private String title;
    private String tid;
    private String avatar;
    private String shareDes;
    private String springwater_num;
    /**
     * Stored as the caller's list, not a copy, so later changes to that list show up here.
     */
    private ArrayList<String> groupuser;
    private String cid;
    private String shareUrl;
    /**
     * false until setCanAsk is called.
     */
    private boolean canAsk;
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public ArrayList<String> getGroupuser() {
        return groupuser;
    }

    public void setGroupuser(ArrayList<String> groupuser) {
        this.groupuser = groupuser;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSpringwater_num() {
        return springwater_num;
    }

    public void setSpringwater_num(String springwater_num) {
        this.springwater_num = springwater_num;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isCanAsk() {
        return canAsk;
    }

    public void setCanAsk(boolean canAsk) {
        this.canAsk = canAsk;
    }

    @Override
    public String toString() {
        return "ExpertUrlInfo [url=" + url + ", title=" + title + ", tid=" + tid + ", avatar=" + avatar
                + ", shareDes=" + shareDes + ", springwater_num=" + springwater_num + ", groupuser=" + groupuser
                + ", cid=" + cid + ", shareUrl=" + shareUrl +", canAsk=" + canAsk + "]";
    }

}
