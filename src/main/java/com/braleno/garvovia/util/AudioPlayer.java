/*
 * Keeps one static MediaPlayer shared by all callers. play reuses it after a reset, stop halts it
 * only while it is playing, and release frees it so that the next play builds a new one.
 */
package com.braleno.garvovia.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio url at a time through a shared MediaPlayer.
 */
public class AudioPlayer {
    private static MediaPlayer player;

    /**
     * Stops what is playing and starts url once it is prepared (asynchronously).
     */
    public static void play(String url, MediaPlayer.OnCompletionListener onCompletion,
                            MediaPlayer.OnPreparedListener onPrepared) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            // reset returns the player to its idle state, which setDataSource requires after an
            // earlier play.
            player.reset();
        }
        // Copied into a final local so that the anonymous listener below can read it.
        final MediaPlayer.OnPreparedListener preparedListener = onPrepared;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(onCompletion);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                }
            });
            player.setDataSource(url);
            // Returns at once; playback starts from the wrapped listener when preparing ends,
            // before the caller's listener runs.
            player.prepareAsync();
        } catch (IOException e) {
            // A url that cannot be set is only logged, and nothing plays.
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
