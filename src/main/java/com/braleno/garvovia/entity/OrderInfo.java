/*
 * A read-only holder of the order parameters and their signature. Every field, including
 * total_fee, is a String, so values can be copied into the order string without reformatting.
 */
package com.braleno.garvovia.entity;

/**
 * The Alipay order parameters returned (signed) by the order-sign request; the app joins them into
 * the order string.
 */
public class OrderInfo {
    /**
     * There are no setters, so the signed values cannot be changed through this class before they
     * are joined.
     */
    private String sign;
    private String sign_type;
    private String partner;
    private String seller_id;
    private String out_trade_no;
    private String subject;
    private String body;
    /**
     * total_fee is text, so no rounding or number formatting is applied to the amount here.
     */
    private String total_fee;
    private String notify_url;
    private String service;
    private String payment_type;
    /**
     * The leading underscore stays in the field name, so its getter is spelled get_input_charset
     * to match.
     */
    private String _input_charset;
    private String it_b_pay;
    private String return_url;

    public String getSign() {
        return sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getPartner() {
        return partner;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getService() {
        return service;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String get_input_charset() {
        return _input_charset;
    }

    public String getIt_b_pay() {
        return it_b_pay;
    }

    public String getReturn_url() {
        return return_url;
    }
}
