// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.Statistics: encoder and sender figures.
package com.netease.LSMediaCapture;

public class Statistics {
    public int videoEncodeFrameRate;
    public int videoEncodeBitRate;
    public int audioEncodeBitRate;
    public int totalRealSendBitRate;
}
