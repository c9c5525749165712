/*
 * Neither method returns a value, so the callback can only react to the request, not affect it.
 */
package com.braleno.garvovia.listener;

/**
 * Result of BaseActivity.requestRuntimePermissions: onStart runs when every permission asked for
 * is granted, onResult receives the permissions that were refused.
 */
public interface StringArrayCallback {
    void onStart();

    void onResult(String[] permissions);
}
