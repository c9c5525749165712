/*
 * Holds a string status, a msg, a SuccessResponse and an ErrorModel, all public; the two-argument
 * constructor fills only status and error_response, leaving msg and success_response null.
 */
package com.braleno.garvovia.entity;

/**
 * 收藏实体类
 */
public class CollectionModel {

    public String status;
    public String msg;

    public CollectionModel() {
    }

    public CollectionModel(String status, ErrorModel error_response) {
        this.status = status;
        this.error_response = error_response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public SuccessResponse success_response;
    public ErrorModel error_response;

    public ErrorModel getError_response() {
        return error_response;
    }

    public void setError_response(ErrorModel error_response) {
        this.error_response = error_response;
    }
}
