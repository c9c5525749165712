/*
 * Event holding an int target fragment and a string fid, both fixed at construction.
 */
package com.braleno.garvovia.entity;

/**
 * Change Fragment Event
 */
public class ChangeFragmentEvent {

    public final int toFragment;
    public final String fid;

    public ChangeFragmentEvent(int toFragment, String fid) {
        this.toFragment = toFragment;
        this.fid = fid;
    }
}
