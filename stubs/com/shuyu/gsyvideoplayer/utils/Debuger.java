// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.utils.Debuger: the player's error log.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfError(String message) {
        Log.e("GSYVideoPlayer", message);
    }
}
