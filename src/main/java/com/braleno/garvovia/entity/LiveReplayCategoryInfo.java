/*
 * Holds one replay category as an int id (0 when unset) and a name.
 */
package com.braleno.garvovia.entity;

/**
 * A live replay category.
 */
public class LiveReplayCategoryInfo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
