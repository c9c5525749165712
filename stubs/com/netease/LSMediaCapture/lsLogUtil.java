// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.lsLogUtil: the SDK's log levels.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel {
        INFO
    }
}
