package com.google.zxing.b;

/**
 * Receives one preview frame asked for with {@link CameraManager#requestPreviewFrame()}.
 */
public interface PreviewFrameListener {
    /**
     * @param data the frame in the camera's preview format (NV21: luma plane first)
     * @param size the preview size, as the camera delivers it
     */
    void onPreviewFrame(byte[] data, FrameSize size);
}
