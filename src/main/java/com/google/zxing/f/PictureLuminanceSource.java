/*
 * Turns ARGB pixels of a whole picture into one grey byte each and exposes them uncropped. The
 * origin is (0, 0) and the width is used as the row stride.
 */
package com.google.zxing.f;

import com.google.zxing.b.FrameSize;

/**
 * Picture given as ARGB pixels (as from Bitmap.getPixels), for decoding a picked image.
 */
public class PictureLuminanceSource extends CroppedLuminanceSource {

    public PictureLuminanceSource(int[] pixels, FrameSize size) {
        // pixels must hold width * height entries, with rows in order, for the row offsets to line
        // up.
        super(toLuminances(pixels), size.width, 0, 0, size.width, size.height);
    }

    /**
     * Grey value of each pixel, (r + 2g + b) / 4 as in ZXing's RGBLuminanceSource.
     */
    private static byte[] toLuminances(int[] pixels) {
        byte[] luminances = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            // Alpha is ignored; for example, pure red (255, 0, 0) gives 255 / 4 = 63.
            luminances[i] = (byte) ((r + 2 * g + b) / 4);
        }
        return luminances;
    }
}
