package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * A plate (section) of the home page.
 */
public class IndexPlateArray implements Serializable {
    private String label;
    private String param;

    public String getLabel() {
        return label;
    }

    public String getParam() {
        return param;
    }
}
