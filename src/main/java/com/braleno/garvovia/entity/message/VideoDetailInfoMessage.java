/*
 * Carries one VideoDetailInfo in a final field with no setter. The message keeps the object it was
 * given, not a copy.
 */
package com.braleno.garvovia.entity.message;

import com.braleno.garvovia.entity.VideoDetailInfo;

public class VideoDetailInfoMessage {
    private final VideoDetailInfo videoDetailInfo;

    public VideoDetailInfoMessage(VideoDetailInfo videoDetailInfo) {
        this.videoDetailInfo = videoDetailInfo;
    }

    public VideoDetailInfo getVideoDetailInfo() {
        return videoDetailInfo;
    }
}
