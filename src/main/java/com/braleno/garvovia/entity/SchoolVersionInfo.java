/*
 * Holds one int edition, which is 0 if never set.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the school page version request.
 */
public class SchoolVersionInfo {
    private int edition;

    public int getEdition() {
        return edition;
    }
}
