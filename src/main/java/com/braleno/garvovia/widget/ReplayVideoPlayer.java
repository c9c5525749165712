/*
 * Adds no behavior to StandardGSYVideoPlayer: each constructor passes its arguments straight to
 * the base player, so code, layouts and full-screen switching can all create it.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Player of recorded (replay) videos: the standard GSY player with its seek bar and full-screen
 * switch. The (Context, Boolean) constructor is the one GSY uses for the full-screen copy.
 */
public class ReplayVideoPlayer extends StandardGSYVideoPlayer {

    public ReplayVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ReplayVideoPlayer(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the player is inflated from a layout.
     */
    public ReplayVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
