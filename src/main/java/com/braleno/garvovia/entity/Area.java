package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * An area of the all-schools filter.
 */
public class Area implements Serializable {
}
