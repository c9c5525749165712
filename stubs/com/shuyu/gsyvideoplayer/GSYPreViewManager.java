// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.GSYPreViewManager, the manager of the seek-preview
// player. The stand-in player shows no seek preview, so there is never a preview player to release.
package com.shuyu.gsyvideoplayer;

public class GSYPreViewManager {
    private static GSYPreViewManager instance;

    public static synchronized GSYPreViewManager instance() {
        if (instance == null) {
            instance = new GSYPreViewManager();
        }
        return instance;
    }

    public void releaseMediaPlayer() {
    }
}
