package com.google.zxing.b;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Camera manager: opens the back camera, shows its preview on a surface and hands single preview
 * frames to a {@link b_2}.
 */
public class a_2 implements Camera.PreviewCallback {
    private final Context a;
    private Camera b;
    private c_2 c;
    private b_2 d;
    private boolean e;

    public a_2(Context context) {
        this.a = context;
    }

    public void a(b_2 listener) {
        this.d = listener;
    }

    /**
     * Opens the camera and sets the holder as its preview display.
     *
     * @return false when the camera cannot be opened
     */
    public boolean a(SurfaceHolder holder) {
        try {
            if (b == null)
                b = Camera.open();
            if (b == null)
                return false;
            Camera.Parameters parameters = b.getParameters();
            DisplayMetrics dm = a.getResources().getDisplayMetrics();
            Camera.Size best = a(parameters.getSupportedPreviewSizes(),
                    Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            parameters.setPreviewSize(best.width, best.height);
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            b.setParameters(parameters);
            c = new c_2(best.width, best.height);
            // Preview frames are landscape; turn the picture upright on a portrait screen.
            if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                b.setDisplayOrientation(90);
            b.setPreviewDisplay(holder);
            return true;
        } catch (Exception ex) {
            g();
            return false;
        }
    }

    /**
     * The supported preview size whose aspect ratio is nearest the screen's, the larger one on a tie.
     */
    private static Camera.Size a(List<Camera.Size> sizes, int screenLong, int screenShort) {
        Camera.Size best = sizes.get(0);
        float ratio = (float) screenLong / screenShort;
        for (Camera.Size s : sizes) {
            float diff = Math.abs((float) s.width / s.height - ratio);
            float bestDiff = Math.abs((float) best.width / best.height - ratio);
            if (diff < bestDiff || (diff == bestDiff && s.width * s.height > best.width * best.height))
                best = s;
        }
        return best;
    }

    public boolean a() {
        return b != null;
    }

    public void e() {
        if (b != null && !e) {
            b.startPreview();
            e = true;
        }
    }

    public void f() {
        if (b != null && e) {
            b.setOneShotPreviewCallback(null);
            b.stopPreview();
            e = false;
        }
    }

    public void g() {
        if (b != null) {
            b.release();
            b = null;
            e = false;
        }
    }

    /**
     * Asks for the next preview frame; it arrives at the listener's {@link b_2#a(byte[], c_2)}.
     */
    public void h() {
        if (b != null && e)
            b.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (d != null)
            d.a(data, c);
    }

    /**
     * Maps a rectangle on the screen (the scan frame) to the same area in preview frame pixels.
     */
    public Rect a(Rect frame) {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int pw = c.width;
        int ph = c.height;
        Rect rect;
        if (w < h)
            // Portrait: the preview is turned by 90 degrees, its x axis runs down the screen.
            rect = new Rect(frame.top * pw / h, (w - frame.right) * ph / w,
                    frame.bottom * pw / h, (w - frame.left) * ph / w);
        else
            rect = new Rect(frame.left * pw / w, frame.top * ph / h,
                    frame.right * pw / w, frame.bottom * ph / h);
        rect.intersect(0, 0, pw, ph);
        return rect;
    }
}
