/*
 * Plays a short bundled sound at low volume when the device ringer is in normal mode.
 * updateSettings decides whether sound is allowed and lazily creates one prepared MediaPlayer.
 * beep replays that player, onError and close release it, and updateSettings rebuilds it. Every
 * public method is synchronized on the instance, so replacing the player and playing it do not
 * interleave.
 */
package com.braleno.garvovia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melsalio.jiazhan100.R;

import java.io.Closeable;
import java.io.IOException;

public final class BeepManager implements MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = BeepManager.class.getSimpleName();

    private static final float VOLUME = 0.10f;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private MediaPlayer player;
    private boolean vibrateEnabled;
    private boolean beepEnabled;

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.player = null;
        updateSettings();
    }

    public synchronized void updateSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The preferences argument is not consulted; only the system ringer mode decides, so
        // silent or vibrate ringer mode disables the beep.
        beepEnabled = isRingerOn(prefs,activity);
            vibrateEnabled= false;

        // Do initial setup here, 只要声音开着就可以播放声音了，因此不再询问设置项
        if (beepEnabled && player == null) {
            // While this activity is in front, the hardware volume keys then adjust the music
            // stream that the player uses.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // May store null if the sound resource cannot be loaded, in which case beep plays
            // nothing.
            player = createPlayer(activity);
        }
    }

    public synchronized void beep() {
        if (beepEnabled && player != null) {
            player.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    private static boolean isRingerOn(SharedPreferences prefs, Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    private MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(),
                        file.getLength());
            } finally {
                // The descriptor is closed whether or not setDataSource succeeds.
                file.close();
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(VOLUME, VOLUME);
            // prepare is synchronous, so the player is ready for start() as soon as it is
            // returned.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            return null;
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled. A dead media server ends the activity; any
        // other error rebuilds the player through close and then updateSettings.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // media server died, so finish
            activity.finish();
        } else {
            // possibly media player error, so release and recreate
            close();
            updateSettings();
        }
        return true;
    }

    @Override
    public synchronized void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
