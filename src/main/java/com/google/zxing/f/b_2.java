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
public class b_2 extends AsyncTask<Void, ResultPoint, Result> implements ResultPointCallback {
    private final c_2 a;
    private final a_2 b;

    public b_2(c_2 source, a_2 listener) {
        this.a = source;
        this.b = listener;
    }

    @Override
    protected Result doInBackground(Void... params) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(a)), hints);
        } catch (ReaderException ex) {
            return null;
        }
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        publishProgress(point);
    }

    @Override
    protected void onProgressUpdate(ResultPoint... points) {
        for (ResultPoint point : points)
            b.a(point);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null)
            b.a(result, a, a.a());
        else
            b.a(a);
    }

    /**
     * Cancels the decode; the listener then hears nothing more from this task.
     */
    public void a() {
        cancel(true);
    }
}
