/*
 * Holds a response envelope whose success payload is a single ExpertUrlInfo object, along with
 * msg, an int status and an ErrorModel error payload.
 */
package com.braleno.garvovia.entity;

public class ExpertUrl {
    private String msg;
    private int status;
    private ExpertUrlInfo success_response;
    /**
     * Public as well as covered by its getter and setter.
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

    public ExpertUrlInfo getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(ExpertUrlInfo success_response) {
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
        // Null fields are printed as null.
        return "ExpertInfo [msg=" + msg + ", status=" + status
                + ", success_response=" + success_response + ", error_response="
                + error_response + "]";
    }
}
