/*
 * Uses the leading luma bytes of a preview frame directly as the grey array, with the frame width
 * as the row stride and the rectangle's corner as the crop origin.
 */
package com.google.zxing.f;

import android.graphics.Rect;

import com.google.zxing.b.FrameSize;

/**
 * Camera preview frame in a planar YUV format (NV21 and the like: the luma plane comes first),
 * cropped to the scan rectangle. Only the luma plane is read.
 */
public class PreviewLuminanceSource extends CroppedLuminanceSource {

    public PreviewLuminanceSource(byte[] yuv, FrameSize size, Rect rect) {
        // rect must lie inside the frame, as toPreviewRect ensures by intersecting, or row reads
        // go past the luma plane.
        super(yuv, size.width, rect.left, rect.top, rect.width(), rect.height());
    }
}
