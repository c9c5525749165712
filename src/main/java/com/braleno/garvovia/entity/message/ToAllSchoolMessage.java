package com.braleno.garvovia.entity.message;

/**
 * 到全校
 * 
 */
public class ToAllSchoolMessage {
}
