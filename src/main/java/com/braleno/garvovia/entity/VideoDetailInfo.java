/*
 * Carries one video's details between screens. It is Serializable, so a whole instance can be put
 * in a bundle. Most fields are read-only, but isBuy, needPassword, liveUrl and deadline have
 * setters, so a screen can change them on the object it holds.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Course or live video detail (success_response of the video detail request); carried in bundles as
 * "videoDetailInfo".
 */
public class VideoDetailInfo implements Serializable {
    private String title;
    /**
     * price is a float, so amounts are binary approximations; fee, by contrast, is kept as text.
     */
    private float price;
    /**
     * isBuy and isimage are ints rather than booleans, so callers compare them against numbers.
     */
    private int isBuy;
    private String subject;
    private String mount;
    private String sid;
    private String tel;
    private String other;
    private String orderid;
    private String act;
    private String fee;
    private String description;
    private String introduction;
    private String live_id;
    private String live_username;
    private String avatar;
    /**
     * Serializing this object also needs the runtime list behind userArray to be Serializable; a
     * list type that is not makes writing the bundle fail.
     */
    private List<String> userArray;
    private boolean needPassword;
    private int view_num;
    /**
     * start_timestamp and end_timestamp are longs, while starttime and deadline hold text; nothing
     * here keeps the two forms consistent.
     */
    private long start_timestamp;
    private long end_timestamp;
    private String starttime;
    private String shareUrl;
    private String shareImage;
    private String shareDes;
    private String videolive_default_cover_pic;
    private String cover_pic;
    private boolean hasComment;
    private String vods_num;
    private String liveUrl;
    private String channel_id;
    private String top_video_addr;
    private int isimage;
    private String deadline;

    public String getTitle() {
        return title;
    }

    public float getPrice() {
        return price;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getSubject() {
        return subject;
    }

    public String getMount() {
        return mount;
    }

    public String getSid() {
        return sid;
    }

    public String getTel() {
        return tel;
    }

    public String getOther() {
        return other;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getAct() {
        return act;
    }

    public String getFee() {
        return fee;
    }

    public String getDescription() {
        return description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLive_id() {
        return live_id;
    }

    public String getLive_username() {
        return live_username;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getUserArray() {
        return userArray;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    /**
     * needPassword can be switched on or off for this instance after it was filled.
     */
    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public int getView_num() {
        return view_num;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public long getEnd_timestamp() {
        return end_timestamp;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareDes() {
        return shareDes;
    }

    public String getVideolive_default_cover_pic() {
        return videolive_default_cover_pic;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public boolean isHasComment() {
        return hasComment;
    }

    public String getVods_num() {
        return vods_num;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /**
     * liveUrl can be replaced after filling, so readers get whatever address was set last.
     */
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getTop_video_addr() {
        return top_video_addr;
    }

    public int getIsimage() {
        return isimage;
    }

    public String getDeadline() {
        return deadline;
    }

    /**
     * deadline is stored as given text; the setter does no parsing or checking.
     */
    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
