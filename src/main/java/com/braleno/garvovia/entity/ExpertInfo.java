/*
 * Wraps a response envelope whose success payload is a list of NewExpertListInfo, together with
 * msg, an int status and an ErrorModel for failures.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class ExpertInfo {
    private String msg;
    private int status;
    private ArrayList<NewExpertListInfo> success_response;
    /**
     * Public, unlike the other fields, so it may be set without the setter.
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

    public ArrayList<NewExpertListInfo> getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(ArrayList<NewExpertListInfo> success_response) {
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
        // A null list or error shows up as null in the output.
        return "ExpertInfo [msg=" + msg + ", status=" + status
                + ", success_response=" + success_response + ", error_response="
                + error_response + "]";
    }
}
