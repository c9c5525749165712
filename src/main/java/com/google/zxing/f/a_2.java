package com.google.zxing.f;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Hears how a {@link b_2} decode went; called on the main thread.
 */
public interface a_2 {
    /**
     * Decoded. capture is the decoded area as a greyscale bitmap.
     */
    void a(Result result, c_2 source, Bitmap capture);

    /**
     * Nothing found in the source.
     */
    void a(c_2 source);

    /**
     * A possible finder point was seen, in the source's coordinates.
     */
    void a(ResultPoint point);
}
