/*
 * Holds a response envelope whose success payload is a plain String rather than an object, next to
 * msg, an int status and an ErrorModel error payload.
 */
package com.braleno.garvovia.entity;

public class MesageInfo {
    private String msg;
    private int status;
    private String success_response;
    /**
     * Public and also exposed by a getter and setter.
     */
    public ErrorModel error_response;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(String success_response) {
        this.success_response = success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public void setError_response(ErrorModel error_response) {
        this.error_response = error_response;
    }
    @Override
    public String toString() {
        // Null strings print as null.
        return "MesageInfo [msg=" + msg + ", status=" + status
                + ", success_response=" + success_response + ", error_response="
                + error_response + "]";
    }
}
