// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack: player events,
// each with the url and then the title and the player as objects.
package com.shuyu.gsyvideoplayer.listener;

/**
 * The library's callback declares more events, such as onEnterFullscreen.
 */
public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickSeekbar(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
