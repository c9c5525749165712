/*
 * Stores a paused flag in a volatile static so a write on one thread is visible to the others.
 */
package com.braleno.garvovia.util.lifecycle.state;

/**
 * Holds whether the main screen is paused (set from MainActivity.onResume/onPause).
 */
public class PauseState {

    private static volatile boolean paused;

    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }
}
