/*
 * Carries one int signState, reachable both as a public field and through its getter and setter,
 * so it stays mutable.
 */
package com.braleno.garvovia.entity.message;

public class UserCenterTipEvent {
    public int signState;

    public UserCenterTipEvent(int signState) {
        this.signState = signState;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }
}
