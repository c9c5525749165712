/*
 * Every method here ignores its url and extra arguments and returns at once. An instance that
 * overrides nothing can therefore be registered, and every event it receives is dropped.
 */
package com.braleno.garvovia.listener;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * StandardVideoAllCallBack with empty methods; callers override only the events they need.
 */
public class VideoPlayerCallbackAdapter implements StandardVideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    /**
     * Playback errors are dropped too unless a subclass overrides this.
     */
    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
    }
}
