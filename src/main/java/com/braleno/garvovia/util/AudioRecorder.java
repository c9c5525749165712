/*
 * Records microphone audio into one fixed file under the external storage root with a
 * MediaRecorder, driven through the PlayerControl methods. prepare must run first: it creates the
 * recorder and sets its output file, source, MPEG-4 container and AAC encoder. release then
 * prepares and starts the recorder, and pause stops and frees it. The recording flag keeps start
 * and stop from running twice, and getUrl returns the same path the recorder writes to.
 */
package com.braleno.garvovia.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.braleno.garvovia.listener.PlayerControl;

import java.io.File;
import java.io.IOException;
import java.nio.channels.IllegalSelectorException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder implements PlayerControl {

    private MediaRecorder recorder;
    private String       fileName;
    private String directory = Environment.getExternalStorageDirectory().getPath() + "";
    private boolean      recording                        = false;
    private MediaPlayer player         = null;

    @Override
    public void prepare() {
        File file = new File(directory);
        if (!file.exists()) {
            // mkdir creates only the last path element, and its result is not checked.
            file.mkdir();
        }

        fileName = "jz100Record";
        // Each call builds a new recorder, so prepare must run again after pause has released the
        // previous one.
        recorder = new MediaRecorder();
        recorder.setOutputFile(directory + '/' + fileName + "");
        Log.i("outputFile",directory + '/' + fileName + "");
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
}

    private String formatCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    @Override
    public void release() throws IOException, IllegalSelectorException {
        // Starts only when not already recording; an IllegalStateException from prepare or start
        // is printed, and the flag is still set to true.
        if (!recording) {
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            recording = true;
        }
    }

    @Override
    public void pause() {
        // Guarded by the flag, so a second pause, or a pause before recording started, does
        // nothing.
        if(recording) {
            recorder.stop();
            recorder.release();
            recording = false;
        }

    }

    @Override
    public void resume() {
        File file = new File(directory + '/' + fileName + "");
        // Only schedules the file for deletion when the JVM exits; until then the file stays on
        // disk.
        file.deleteOnExit();
    }

    @Override
    public double getDuration() {
        // While recording this is the recorder's peak amplitude since the previous call, not a
        // time span; otherwise it is 0.
        return recording? recorder.getMaxAmplitude() : 0;
    }

    @Override
    public String getUrl(){
        return directory + '/' + fileName + "";
    }
}
