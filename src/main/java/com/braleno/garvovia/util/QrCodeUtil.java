/*
 * Encodes text into a QR BitMatrix with ZXing and paints that matrix into an ARGB bitmap; callers
 * run createQrMatrix first and pass its result to toBitmap.
 */
package com.braleno.garvovia.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images (ZXing).
 */
public class QrCodeUtil {

    /**
     * The QR code of text (UTF-8) as a width x height matrix.
     */
    public static BitMatrix createQrMatrix(String text, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone; ZXing scales the code to fill width x height around it.
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }

    /**
     * The matrix as a black-on-white bitmap.
     */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major order: with width 3, cell (x=2, y=1) lands at index 5; a 300x300 code takes
        // 90,000 ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
