/*
 * One method with no arguments, so the caller is given no detail of what changed.
 */
package com.braleno.garvovia.listener;

/**
 * Called when the content it watches has to be refreshed (e.g. on paste).
 */
public interface Refreshable {
    void refresh();
}
