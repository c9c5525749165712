/*
 * Hold-to-record panel that shows the elapsed seconds above a RecordCircleView button. Pressing
 * the button calls startRecord, which starts the AudioRecorder and schedules ticker every 100 ms.
 * The ticker refreshes the text and ring and stops the recording at 60 s. Releasing or cancelling
 * the touch calls stopRecord, which stops the recorder and passes the file path, or an empty
 * string, to the RecordListener. status, prepared, startTime and recordMillis are shared by the
 * touch handler, the ticker and stopRecord. setAudioRecord must be called before presses have any
 * effect; initRecorder can prepare the recorder ahead of the first press.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleno.garvovia.util.AudioRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-record panel: pressing the round button starts the AudioRecorder, releasing it (or
 * reaching the maximum time) stops it and reports the file to the RecordListener.
 */
public class RecordLayout extends LinearLayout {

    public interface RecordListener {
        void onRecordFinished(String filepath);
    }

    /**
     * startRecord checks only for RECORDING, so a new recording can start from either IDLE or
     * FINISHED.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_FINISHED = 2;

    /**
     * The 60000 ms limit with 100 ms ticks gives up to about 600 ticks per recording.
     */
    private static final long MAX_RECORD_MILLIS = 60 * 1000L;
    private static final long TICK_MILLIS = 100L;

    private final TextView timeText;
    private final RecordCircleView recordButton;
    private final Handler handler = new Handler();

    private AudioRecorder audioRecord;
    private RecordListener recordListener;
    private boolean prepared;
    private int status = STATUS_IDLE;
    private long startTime;
    private long recordMillis;

    /**
     * Reposts itself every TICK_MILLIS while recording. At the limit it stops the recording
     * through stopRecord instead of reposting.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (status != STATUS_RECORDING) {
                return;
            }
            // Example: startTime 1000 and now 61200 give 60200, which clamps to 60000 and stops
            // the recording.
            recordMillis = SystemClock.elapsedRealtime() - startTime;
            if (recordMillis >= MAX_RECORD_MILLIS) {
                recordMillis = MAX_RECORD_MILLIS;
                stopRecord();
                return;
            }
            updateViews();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public RecordLayout(Context context) {
        this(context, null);
    }

    public RecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeText.setTextColor(0xFF666666);
        timeText.setGravity(Gravity.CENTER);
        timeText.setText("按住录音");
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        recordButton = new RecordCircleView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(size, size);
        // The button is 100dp square, with a top margin of a fifth of that (20dp) below the time
        // text.
        params.topMargin = size / 5;
        addView(recordButton, params);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the move and up events coming to this
                // button after the press.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A start that failed leaves status unchanged, so up and cancel stop only
                        // a recording that is actually running.
                        if (status == STATUS_RECORDING) {
                            stopRecord();
                        }
                        return true;
                }
                return true;
            }
        });
    }

    public void setAudioRecord(AudioRecorder audioRecord) {
        this.audioRecord = audioRecord;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Sets up the recorder for the first recording.
     */
    public void initRecorder() throws IOException {
        // audioRecord must already be set. A RuntimeException from prepare comes back as an
        // IOException, and success lets the next startRecord skip its own prepare.
        try {
            audioRecord.prepare();
        } catch (RuntimeException e) {
            // MediaRecorder refuses the microphone source without the record permission.
            throw new IOException(e);
        }
        prepared = true;
    }

    private void startRecord() {
        // A second press during a recording, or a press with no recorder set, does nothing.
        if (status == STATUS_RECORDING || audioRecord == null) {
            return;
        }
        try {
            if (!prepared) {
                audioRecord.prepare();
            }
            // AudioRecorder.release() prepares and starts the MediaRecorder.
            audioRecord.release();
        } catch (Exception e) {
            // On failure the listener gets an empty path, and status stays as it was, so the panel
            // does not enter RECORDING.
            e.printStackTrace();
            prepared = false;
            if (recordListener != null) {
                recordListener.onRecordFinished("");
            }
            return;
        }
        // prepared is cleared because each recording consumes the preparation; the next one
        // prepares again.
        prepared = false;
        status = STATUS_RECORDING;
        startTime = SystemClock.elapsedRealtime();
        recordMillis = 0;
        updateViews();
        handler.postDelayed(ticker, TICK_MILLIS);
    }

    /**
     * Stops a running recording and reports the file.
     */
    public void stopRecord() {
        // A stop with no running recording does nothing, so a release after the time limit or a
        // detach does not report twice.
        if (status != STATUS_RECORDING) {
            return;
        }
        handler.removeCallbacks(ticker);
        // The elapsed time is clamped to the limit, for example 60200 ms becomes 60000.
        recordMillis = Math.min(SystemClock.elapsedRealtime() - startTime, MAX_RECORD_MILLIS);
        status = STATUS_FINISHED;
        String path = "";
        try {
            // AudioRecorder.pause() stops and releases the MediaRecorder.
            audioRecord.pause();
            // The path is reported only if the file exists; otherwise the listener gets an empty
            // string.
            if (new File(audioRecord.getUrl()).exists()) {
                path = audioRecord.getUrl();
            }
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded (e.g. a very short press).
            e.printStackTrace();
        }
        updateViews();
        // Clears the ring, which updateViews has just set to the final fraction.
        recordButton.setProgress(0);
        if (recordListener != null) {
            recordListener.onRecordFinished(path);
        }
    }

    private void updateViews() {
        // Shows whole seconds followed by a double quote, for example 12345 ms shows as 12".
        timeText.setText(getRecodeTime() + "\"");
        recordButton.setProgress(recordMillis / (float) MAX_RECORD_MILLIS);
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return the length of the last recording in seconds
     */
    public long getRecodeTime() {
        // Integer division drops the fraction, so 59999 ms gives 59.
        return recordMillis / 1000;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running recording is stopped and reported before the view leaves the window; removing
        // the ticker again also covers the case where nothing was recording.
        stopRecord();
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
