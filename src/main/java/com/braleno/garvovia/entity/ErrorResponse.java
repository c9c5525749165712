package com.braleno.garvovia.entity;

/**
 * error_response of the version update request.
 */
public class ErrorResponse {
}
