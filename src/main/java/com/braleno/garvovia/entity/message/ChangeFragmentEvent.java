/*
 * Carries a target toFragment index and a fid, both public and final and fixed at construction.
 */
package com.braleno.garvovia.entity.message;

/***
 * 切换fragmentPosition
 */
public class ChangeFragmentEvent {
    public final int toFragment;
    public final String fid;
    public ChangeFragmentEvent(int toFragment,String fid){
        this.toFragment=toFragment;
        this.fid=fid;
    }
}
