package com.braleno.garvovia.entity;

/**
 * Response of the Alipay order-sign request; msg holds the order parameters.
 */
public class OrderSignInfo {
    private OrderInfo msg;

    public OrderInfo getMsg() {
        return msg;
    }
}
