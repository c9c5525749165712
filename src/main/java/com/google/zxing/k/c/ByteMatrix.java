package com.google.zxing.k.c;

/**
 * A matrix of bytes, addressed as getArray()[y][x]; for a QR code a module is 1 when dark, 0 when
 * light.
 */
final class ByteMatrix {
    private final byte[][] a;
    private final int b;
    private final int c;

    ByteMatrix(int width, int height) {
        this.a = new byte[height][width];
        this.b = width;
        this.c = height;
    }

    int getWidth() {
        return b;
    }

    int getHeight() {
        return c;
    }

    byte[][] getArray() {
        return a;
    }
}
