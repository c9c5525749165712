/*
 * Draws a filled circle and, while progress is above 0, a clockwise ring that starts at the top
 * and sweeps 360 degrees times progress. All sizes derive from the smaller view side, so the
 * drawing scales with the view.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round record button. While recording, a ring around it shows the share of the maximum
 * recording time used so far.
 */
public class RecordCircleView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * progress is the fraction of maximum recording time, set by RecordLayout; at 0 no ring is
     * drawn.
     */
    private float progress;

    public RecordCircleView(Context context) {
        this(context, null);
    }

    public RecordCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFF2FA3F5);
        ringPaint.setColor(0xFFFF6600);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param progress 0..1 of the maximum recording time
     */
    void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Example at size 200: the stroke is 10, the filled circle has radius 80, and the ring's
        // radius of 95 makes its stroke run from 90 to 100, just touching the view edge.
        float stroke = size / 20f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f - stroke * 2, circlePaint);
        if (progress > 0) {
            ringPaint.setStrokeWidth(stroke);
            float r = size / 2f - stroke / 2f;
            ringBounds.set(cx - r, cy - r, cx + r, cy + r);
            // Starts at -90 degrees, the top; progress 0.25 sweeps 90 degrees.
            canvas.drawArc(ringBounds, -90, 360 * progress, false, ringPaint);
        }
    }
}
