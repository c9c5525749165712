/*
 * release is the only method declared to throw IOException, so callers must handle that exception
 * there.
 */
package com.braleno.garvovia.listener;

import java.io.IOException;

/**
 * Controls of a recorder/player (AudioRecorder).
 */
public interface PlayerControl {
    void prepare();

    void release() throws IOException;

    void pause();

    void resume();

    double getDuration();

    String getUrl();
}
