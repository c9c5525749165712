/*
 * Carries a single isViewShow flag, which the constructor sets and setViewShow can change
 * afterwards.
 */
package com.braleno.garvovia.entity.message;

public class SchoolListFinishLoadMessage {

    private boolean isViewShow;

    public SchoolListFinishLoadMessage(boolean isViewShow) {
        this.isViewShow = isViewShow;
    }

    public boolean isViewShow() {
        return isViewShow;
    }

    public void setViewShow(boolean viewShow) {
        isViewShow = viewShow;
    }
}
