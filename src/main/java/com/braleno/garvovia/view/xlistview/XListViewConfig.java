/*
 * A shared static flag that XListView reads every time it sets its header hint text.
 */
package com.braleno.garvovia.view.xlistview;

/**
 * Global XListView setting. While active (the chat screen is open), pulling the header loads
 * earlier messages, so the header hints say so instead of "refresh".
 */
public class XListViewConfig {

    public static boolean active = false;
}
