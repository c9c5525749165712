package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * An education level of the all-schools filter.
 */
public class Edu implements Serializable {
}
