package com.braleno.garvovia.entity;

/**
 * success_response of the phone info request.
 */
public class Success {
}
