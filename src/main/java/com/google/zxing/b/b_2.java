package com.google.zxing.b;

/**
 * Receives one preview frame asked for with {@link a_2#h()}.
 */
public interface b_2 {
    /**
     * @param data the frame in the camera's preview format (NV21: luma plane first)
     * @param size the preview size, as the camera delivers it
     */
    void a(byte[] data, c_2 size);
}
