/*
 * A read-only training organisation entry: an int agency id, text fields, and a list of promises
 * that each pair a text with an icon.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A training organisation list entry. promises starts as an empty list because the adapter calls
 * size() on it unconditionally.
 */
public class NewOrgListBean {
    private int agencyID;
    private String title;
    private String address;
    private String image;
    /**
     * Every instance created through its constructor starts with this empty list, so getPromises()
     * returns non-null until the field is replaced.
     */
    private List<Promise> promises = new ArrayList<>();

    public int getAgencyID() {
        return agencyID;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public List<Promise> getPromises() {
        return promises;
    }

    public static class Promise {
        private String text;
        private String icon;

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }
    }
}
