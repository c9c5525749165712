/*
 * Holds a response envelope whose success payload is a list of boxed Integer values, alongside
 * msg, an int status and an ErrorModel for the error case.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class CampaignDayInfo {
    private String msg;
    private int status;
    /**
     * Elements are boxed, so a null element throws NullPointerException when unboxed into an int
     * by a caller.
     */
    private ArrayList<Integer> success_response;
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

    public ArrayList<Integer> getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(ArrayList<Integer> success_response) {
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
        // Prints msg in single quotes and the list through its own toString, with null fields
        // shown as null.
        return "CampaignDayInfo{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", success_response=" + success_response +
                ", error_response=" + error_response +
                '}';
    }
}
