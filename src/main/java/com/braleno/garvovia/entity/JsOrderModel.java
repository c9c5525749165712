/*
 * Bundles the fields of one order from the web page: type, act, orderid, subject and body, the
 * contact fields tel and other, and price, num and sid, all kept as strings.
 */
package com.braleno.garvovia.entity;

/**
 * Order parameters handed over by the web page (JS bridge).
 */
public class JsOrderModel {
    private String type;
    /**
     * A string, so any arithmetic on the price needs parsing first, and that parsing can fail on
     * malformed text.
     */
    private String price;
    private String subject;
    private String body;
    private String num;
    private String sid;
    private String tel;
    private String other;
    private String orderid;
    private String act;

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getNum() {
        return num;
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
}
