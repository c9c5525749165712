/*
 * Holds, in a nested class, the custom permission name used for push message broadcasts.
 */
package com.melsalio.jiazhan100;

public final class Permissions {
    /**
     * 广播权限
     *
     */
    public static final class JPushPermission {
        public static final String JPUSH_MESSAGE = "com.example.parentapp.permission.JPUSH_MESSAGE";
    }
}
