/*
 * One stateless conversion: shift the point, take its polar radius and angle, apply small sine and
 * cosine corrections, and turn it back into x and y.
 */
package com.braleno.garvovia.util;

/**
 * Conversion between the map coordinate systems.
 */
public class CoordinateTransform {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Baidu BD-09 to GCJ-02 (the system of AMap). Returns {longitude, latitude}.
     */
    public static double[] bd09ToGcj02(double bdLng, double bdLat) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }
}
