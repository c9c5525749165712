/*
 * Holds the bottom navigation flag and a list of tab styles, each with an icon and colour string.
 * The nested class is static, so mapping can create it without an outer instance.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * success_response of the bottom navigation request: whether to show the custom tabs and their
 * icons/colours.
 */
public class BottomNavInfo {
    private int isShow;
    private List<Navigation> navigation;

    public int getIsShow() {
        return isShow;
    }

    public List<Navigation> getNavigation() {
        return navigation;
    }

    public static class Navigation {
        private String icon;
        private String color;

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }
    }
}
