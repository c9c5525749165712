// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.GSYVideoManager: the one shared Android MediaPlayer
// and the player view that currently shows it (its listener), which gets the player's events.
package com.shuyu.gsyvideoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager videoManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private GSYVideoPlayer listener;
    private SurfaceHolder display;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public GSYVideoPlayer listener() {
        return listener;
    }

    public void setListener(GSYVideoPlayer listener) {
        this.listener = listener;
    }

    public SurfaceHolder getDisplay() {
        return display;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /** Releases any player, then prepares a new one for the url; the listener hears onPrepared or onError. */
    public void prepare(String url) {
        releaseMediaPlayer();
        final MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player == mediaPlayer && listener != null) {
                    listener.onPrepared();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mediaPlayer && listener != null) {
                    listener.onAutoCompletion();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer && listener != null) {
                    listener.onError(what, extra);
                }
                return true;
            }
        });
        mediaPlayer = mp;
        try {
            mp.setDataSource(url);
            if (display != null) {
                mp.setDisplay(display);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Pauses the video of the current player view. */
    public static void onPause() {
        if (instance().listener != null) {
            instance().listener.onVideoPause();
        }
    }

    /** Resumes the video of the current player view. */
    public static void onResume() {
        if (instance().listener != null) {
            instance().listener.onVideoResume();
        }
    }
}
