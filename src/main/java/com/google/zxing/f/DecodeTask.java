/*
 * Runs one ZXing MultiFormatReader pass over a cropped source on an AsyncTask worker thread. The
 * task registers itself as the result point callback, so candidate points found during decoding
 * are published as progress and reach the listener on the main thread. The final Result, or null
 * when nothing decodes, goes to onPostExecute, which picks onDecoded or onDecodeFailed. Like any
 * AsyncTask, each instance can be executed only once.
 */
package com.google.zxing.f;

import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes one source off the main thread and reports to the listener on the main thread.
 */
public class DecodeTask extends AsyncTask<Void, ResultPoint, Result> implements ResultPointCallback {
    private final CroppedLuminanceSource source;
    private final DecodeListener listener;

    public DecodeTask(CroppedLuminanceSource source, DecodeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    protected Result doInBackground(Void... params) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Registering this task as the callback is what makes the reader report finder points to
        // foundPossibleResultPoint.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException ex) {
            // A missing, unreadable or failed code all become null, which onPostExecute reports as
            // a failed decode.
            return null;
        }
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Called on the worker thread; publishProgress hands the point over to onProgressUpdate on
        // the main thread.
        publishProgress(point);
    }

    @Override
    protected void onProgressUpdate(ResultPoint... points) {
        for (ResultPoint point : points)
            listener.onPossibleResultPoint(point);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null)
            listener.onDecoded(result, source, source.toBitmap());
        else
            listener.onDecodeFailed(source);
    }

    /**
     * Cancels the decode; the listener then hears nothing more from this task.
     */
    public void cancelDecode() {
        // true also interrupts the worker thread if decoding is running.
        cancel(true);
    }
}
