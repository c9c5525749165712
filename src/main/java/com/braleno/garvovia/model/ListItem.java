package com.braleno.garvovia.model;

/**
 * One row of a list; only named as a list element type.
 */
public class ListItem {
}
