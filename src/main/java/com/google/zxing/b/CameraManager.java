/*
 * Owns one back-facing android.hardware.Camera: openCamera picks a preview size close to the
 * screen's shape and binds the surface. startPreview, requestPreviewFrame, stopPreview and release
 * then follow in that order. The previewing flag guards repeated starts and stops, and frames are
 * only requested while it is set. Each request delivers exactly one frame through this object's
 * PreviewCallback to the registered PreviewFrameListener, together with the chosen size.
 * toPreviewRect converts a screen rectangle into that frame's pixel space, so it depends on
 * previewSize having been set by a successful open.
 */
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
 * frames to a {@link PreviewFrameListener}.
 */
public class CameraManager implements Camera.PreviewCallback {
    private final Context context;
    private Camera camera;
    private FrameSize previewSize;
    private PreviewFrameListener listener;
    /**
     * True between startPreview and stopPreview or release.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setPreviewFrameListener(PreviewFrameListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the camera and sets the holder as its preview display.
     *
     * @return false when the camera cannot be opened
     */
    public boolean openCamera(SurfaceHolder holder) {
        try {
            // A camera that is already open is reused and only reconfigured.
            if (camera == null)
                camera = Camera.open();
            // Camera.open() gives null on a device with no back-facing camera.
            if (camera == null)
                return false;
            Camera.Parameters parameters = camera.getParameters();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Camera.Size best = findBestPreviewSize(parameters.getSupportedPreviewSizes(),
                    Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            parameters.setPreviewSize(best.width, best.height);
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
            previewSize = new FrameSize(best.width, best.height);
            // Preview frames are landscape; turn the picture upright on a portrait screen.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            return true;
        } catch (Exception ex) {
            // Any failure, including an empty size list or a parameters error, frees the camera so
            // a later openCamera starts fresh.
            release();
            return false;
        }
    }

    /**
     * The supported preview size whose aspect ratio is nearest the screen's, the larger one on a tie.
     */
    private static Camera.Size findBestPreviewSize(List<Camera.Size> sizes, int screenLong, int screenShort) {
        // Needs at least one size; with an empty list get(0) throws, which openCamera catches.
        // Example: for a 1920x1080 screen (ratio 1.778), 1280x720 and 1920x1080 tie at zero
        // difference and the larger, 1920x1080, wins over 640x480 (difference 0.444).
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

    public boolean isOpen() {
        return camera != null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared before stopping, so a frame asked for
            // earlier is not delivered afterwards.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void release() {
        if (camera != null) {
            // previewing is reset together with camera, so a reopened camera needs startPreview
            // again.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it arrives at the listener's {@link PreviewFrameListener#onPreviewFrame(byte[], FrameSize)}.
     */
    public void requestPreviewFrame() {
        // One-shot: each call yields at most one frame, so the listener must ask again for the
        // next one.
        if (camera != null && previewing)
            camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null)
            listener.onPreviewFrame(data, previewSize);
    }

    /**
     * Maps a rectangle on the screen (the scan frame) to the same area in preview frame pixels.
     */
    public Rect toPreviewRect(Rect frame) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int pw = previewSize.width;
        int ph = previewSize.height;
        Rect rect;
        // Example in portrait with a 1080x1920 screen and a 1920x1080 preview: frame (240, 660,
        // 840, 1260) maps to left 660, top 1080 - 840 = 240, right 1260, bottom 840.
        if (w < h)
            // Portrait: the preview is turned by 90 degrees, its x axis runs down the screen.
            rect = new Rect(frame.top * pw / h, (w - frame.right) * ph / w,
                    frame.bottom * pw / h, (w - frame.left) * ph / w);
        else
            rect = new Rect(frame.left * pw / w, frame.top * ph / h,
                    frame.right * pw / w, frame.bottom * ph / h);
        // Clips the result to the frame, so a scan frame reaching past the preview cannot produce
        // out-of-range rows for a luminance source.
        rect.intersect(0, 0, pw, ph);
        return rect;
    }
}
