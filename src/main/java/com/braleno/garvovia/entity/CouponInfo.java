/*
 * Holds one coupon for display and selection: id, face value, time text, title, usage tip, whether
 * it can be chosen, its usage status and its current choice state. It implements Serializable, and
 * all fields are primitives or Strings.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

public class CouponInfo implements Serializable {
    private int couponId;
    /**
     * A float face value, so an amount such as 0.1 is stored approximately and sums can drift.
     */
    private float couponPrice;//券的面值

    private String timeStr;//时间字符串
    private String couponTitle;//券标题
    private String tips;//券使用提示

    /**
     * Java's default false holds until setCanChoose is called.
     */
    private boolean canChoose;//券是否可以选择使用，默认false
    /**
     * status and chooseStatus both start at 0; no meaning for other values is defined here.
     */
    private int status;//券使用状态
    private int chooseStatus;//当前券选择的状态

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public float getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(float couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isCanChoose() {
        return canChoose;
    }

    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChooseStatus() {
        return chooseStatus;
    }

    public void setChooseStatus(int chooseStatus) {
        this.chooseStatus = chooseStatus;
    }
}
