/*
 * Holds only the status and error model of the change-password reply, with no payload.
 */
package com.braleno.garvovia.entity;

/**
 * Response of the change password request.
 */
public class ChangepswBean {
    private int status;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public ErrorModel getError_response() {
        return error_response;
    }
}
