/*
 * getMsg and the public msg field always return the same value; code defaults to 0.
 */
package com.braleno.garvovia.entity;

/**
 * The error_response object of every response: code and msg. msg is also read directly as a field.
 */
public class ErrorModel {
    private int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
