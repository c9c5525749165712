/*
 * Holds a Serializable response envelope with a list of NewExpertClassifyModel as the success
 * payload, plus msg, an int status and an ErrorModel, all private and reached through getters and
 * setters.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also needs NewExpertClassifyModel and ErrorModel to be
 * serializable, or NotSerializableException is thrown.
 */
public class NewExpertClassifyInfo implements Serializable {
    private String msg;
    private int status;
    private ArrayList<NewExpertClassifyModel> success_response;
    private ErrorModel error_response;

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

    public ArrayList<NewExpertClassifyModel> getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(ArrayList<NewExpertClassifyModel> success_response) {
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
        // Null fields print as null.
        return "ExpertInfo [msg=" + msg + ", status=" + status
                + ", success_response=" + success_response + ", error_response="
                + error_response + "]";
    }
}
