// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.lsMessageHandler: status messages from the capture.
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int msg, Object param);
}
