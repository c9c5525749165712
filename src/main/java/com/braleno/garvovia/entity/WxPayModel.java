/*
 * Read-only bundle of the seven strings a WeChat pay call needs, all kept as text, timestamp
 * included.
 */
package com.braleno.garvovia.entity;

/**
 * WeChat pay request parameters (the msg object of the WeChat order response).
 */
public class WxPayModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a reserved word in Java, so the field holding that parameter is named
     * packageValue.
     */
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
