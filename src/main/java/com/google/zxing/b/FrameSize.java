/*
 * Immutable width and height pair, handed from CameraManager to frame listeners and luminance
 * sources.
 */
package com.google.zxing.b;

/**
 * Size of a camera preview frame or a picture, in pixels.
 */
public class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
