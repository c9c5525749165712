/*
 * Declares an empty class with no fields or methods.
 */
package com.braleno.garvovia.entity;

public class SchoolListClassifyInfos {}
