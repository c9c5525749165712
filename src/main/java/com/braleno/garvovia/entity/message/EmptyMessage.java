/*
 * Carries a fid, an isActivity flag and a gradeId, none of which can change after construction.
 */
package com.braleno.garvovia.entity.message;

public class EmptyMessage {
    public final String fid;
    private boolean isActivity;
    private String gradeId;

    public EmptyMessage(String fid, boolean isActivity) {
        this.fid = fid;
        this.isActivity = isActivity;
        // Because of this default, getGradeId never returns null for this constructor, while the
        // three-argument constructor stores whatever it is given.
        this.gradeId = "";
    }

    public EmptyMessage(String fid, boolean isActivity, String gradeId) {
        this.fid = fid;
        this.isActivity = isActivity;
        this.gradeId = gradeId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public boolean isActivity() {
        return isActivity;
    }
}
