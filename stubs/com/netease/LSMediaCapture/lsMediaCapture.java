// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.lsMediaCapture, on a device with no camera,
// microphone or encoder: preview and push calls are accepted and reported finished to the lsMessageHandler on the
// main thread (MSG_START_PREVIEW_FINISHED 23, MSG_START_LIVESTREAMING_FINISHED 24,
// MSG_STOP_LIVESTREAMING_FINISHED 25); nothing is captured or sent.
package com.netease.LSMediaCapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

public class lsMediaCapture {
    public static final int MSG_START_PREVIEW_FINISHED = 23;
    public static final int MSG_START_LIVESTREAMING_FINISHED = 24;
    public static final int MSG_STOP_LIVESTREAMING_FINISHED = 25;

    public enum StreamType { AUDIO, VIDEO, AV }

    public enum FormatType { RTMP }

    public enum VideoQuality { HIGH }

    public static class LsMediaCapturePara {
        private Context context;
        private lsMessageHandler messageHandler;
        private lsLogUtil.LogLevel logLevel;
        private boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }

        public void setLogLevel(lsLogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        private FormatType formatType = FormatType.RTMP;
        private String recordPath;
        private boolean qosOn;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public void setRecordPath(String recordPath) {
            this.recordPath = recordPath;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }
    }

    private final lsMessageHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;
    private boolean streaming;
    private int zoom;

    public lsMediaCapture(LsMediaCapturePara para) {
        this.handler = para.messageHandler;
    }

    private void report(final int msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && handler != null) {
                    handler.handleMessage(msg, null);
                }
            }
        });
    }

    /**
     * The camera, filter, quality and aspect arguments are ignored here, where the real SDK opens
     * the chosen camera and draws its preview into the view.
     */
    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean filter, VideoQuality quality, boolean scale16x9) {
        report(MSG_START_PREVIEW_FINISHED);
    }

    public void stopVideoPreview() {
    }

    public void destroyVideoPreview() {
    }

    /**
     * Any non-empty URL is accepted and nothing else is checked; the real SDK also sets up its
     * encoders and the stream for that address at this step.
     */
    public boolean initLiveStream(LiveStreamingPara para, String url) {
        return url != null && url.length() > 0;
    }

    public void startLiveStreaming() {
        streaming = true;
        report(MSG_START_LIVESTREAMING_FINISHED);
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            report(MSG_STOP_LIVESTREAMING_FINISHED);
        }
    }

    public void uninitLsMediaCapture(boolean uninitNow) {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void switchCamera() {
    }

    public void setBeautyLevel(int level) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setFilterType(VideoEffect.FilterType type) {
    }

    public void setWaterMarkPara(Bitmap bitmap, int x, int y) {
    }

    public void backgroundVideoEncode() {
    }

    public void backgroundAudioEncode() {
    }

    public void resumeVideoEncode() {
    }

    public void resumeAudioEncode() {
    }

    public void setCameraFocus() {
    }

    /** No camera, so no zoom: the maximum is 0. */
    public int getCameraMaxZoomValue() {
        return 0;
    }

    public int getCameraZoomValue() {
        return zoom;
    }

    public void setCameraZoomPara(int value) {
        // With a maximum of 0, every value is clamped to 0, so getCameraZoomValue always returns 0
        // here, where the real SDK sets the camera's zoom.
        zoom = Math.max(0, Math.min(value, getCameraMaxZoomValue()));
    }
}
