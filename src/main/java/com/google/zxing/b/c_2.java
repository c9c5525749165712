package com.google.zxing.b;

/**
 * Size of a camera preview frame or a picture, in pixels.
 */
public class c_2 {
    public final int width;
    public final int height;

    public c_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
