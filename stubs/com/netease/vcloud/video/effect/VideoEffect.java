// Stand-in for NetEase vcloud com.netease.vcloud.video.effect.VideoEffect: the preview filter types.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        clean
    }
}
