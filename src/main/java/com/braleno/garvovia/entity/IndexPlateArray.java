/*
 * Holds one home page plate as a label and a param string, both null until filled.
 */
package com.braleno.garvovia.entity;

/**
 * A plate (section) of the home page.
 */
public class IndexPlateArray {
    private String label;
    private String param;

    public String getLabel() {
        return label;
    }

    public String getParam() {
        return param;
    }
}
