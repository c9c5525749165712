package com.braleno.garvovia.entity;

/**
 * error_response of the phone info request.
 */
public class ErrorInfos {
}
