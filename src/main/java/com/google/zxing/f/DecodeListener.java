package com.google.zxing.f;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Hears how a {@link DecodeTask} decode went; called on the main thread.
 */
public interface DecodeListener {
    /**
     * Decoded. capture is the decoded area as a greyscale bitmap.
     */
    void onDecoded(Result result, CroppedLuminanceSource source, Bitmap capture);

    /**
     * Nothing found in the source.
     */
    void onDecodeFailed(CroppedLuminanceSource source);

    /**
     * A possible finder point was seen, in the source's coordinates.
     */
    void onPossibleResultPoint(ResultPoint point);
}
