/*
 * Wraps a response envelope whose success payload is a single BottomNavInfo object, not a list,
 * together with msg, an int status and an ErrorModel for failures.
 */
package com.braleno.garvovia.entity;

public class BottomNavInfos {
    private String msg;
    private int status;
    private BottomNavInfo success_response;
    /**
     * Public as well as covered by a getter and setter, while the other three fields are private.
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

    public BottomNavInfo getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(BottomNavInfo success_response) {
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
        // Null fields appear as the text null.
        return "BottomNavInfos [msg=" + msg + ", status=" + status
                + ", success_response=" + success_response + ", error_response="
                + error_response + "]";
    }
}
