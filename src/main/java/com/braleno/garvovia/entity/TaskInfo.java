/*
 * A read-only task with complete and amount stored as strings, so showing progress such as 2 of 5
 * needs both parsed first.
 */
package com.braleno.garvovia.entity;

/**
 * A daily task: progress (complete of amount) and where it leads (jump_type).
 */
public class TaskInfo {
    private String title;
    private String complete;
    private String amount;
    private String jump_type;

    public String getTitle() {
        return title;
    }

    public String getComplete() {
        return complete;
    }

    public String getAmount() {
        return amount;
    }

    public String getJump_type() {
        return jump_type;
    }
}
