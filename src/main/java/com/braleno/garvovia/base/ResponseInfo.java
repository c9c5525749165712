/*
 * Generic envelope for server replies: a status and message plus either a payload of type T or an
 * error model. The private fields have no setters, so only reflection-based mapping of the reply
 * can fill them, and callers read them through the getters.
 */
package com.braleno.garvovia.base;

import com.braleno.garvovia.entity.ErrorModel;

/**
 * The server's response wrapper: status (1 = success), msg, the payload in success_response and
 * an ErrorModel in error_response. error_response is public, so it can be read without the getter.
 */
public class ResponseInfo<T> {
    private int status;
    private String msg;
    private T success_response;
    public ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }
}
