/*
 * Serves ZXing a grey image window taken from a larger byte array without copying it up front.
 * Each row of the window starts at (y + top) * dataWidth + left in the array. getRow, getMatrix
 * and toBitmap all read through that same offset. The array must therefore hold at least (top +
 * height) rows of dataWidth bytes, and left + width must not pass dataWidth.
 */
package com.google.zxing.f;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source over a byte array of grey values (one byte a pixel, rows of dataWidth), cropped
 * to the rectangle at (left, top) of the source's width and height.
 */
public abstract class CroppedLuminanceSource extends LuminanceSource {
    private final byte[] luminances;
    private final int dataWidth;
    private final int left;
    private final int top;

    protected CroppedLuminanceSource(byte[] luminances, int dataWidth, int left, int top, int width, int height) {
        super(width, height);
        this.luminances = luminances;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        // A caller's buffer is reused when it is long enough; only its first width bytes are
        // written.
        if (row == null || row.length < width)
            row = new byte[width];
        // Example: with dataWidth 1920, left 660 and top 240, row 0 starts at 240 * 1920 + 660 =
        // 461460.
        System.arraycopy(luminances, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++)
            System.arraycopy(luminances, (y + top) * dataWidth + left, matrix, y * width, width);
        return matrix;
    }

    /**
     * The cropped area as a greyscale bitmap.
     */
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xFF000000 | (matrix[i] & 0xFF) * 0x010101;
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
