package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melsalio.jiazhan100.R;
import com.google.zxing.ResultPoint;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.LinkedList;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 *
 */
public class CaptureView extends View {
    /**
     * How long a result dot stays visible, in milliseconds. The dot radius also shrinks over this
     * span.
     */
    private static final int POINT_LIFETIME = 200;
    private static final int MASK_COLOR = 0x80000000;
    private static final int POINT_COLOR = 0xC1000000;
    private static final int d = 3000;

    private Context context;
    private Rect frame;
    private Drawable frameDrawable;
    private Drawable scannerDrawable;
    private Paint paint;
    private LinkedList<TimedPoint> points;
    private long e = -1;
    private int scannerHeight = 0;
    private int scannerStep = 5;
    private int scannerTop;
    private int frameOffset;

    // This constructor is used when the class is built from an XML resource.
    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CaptureView(Context context) {
        super(context);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared setup for every constructor. frameOffset moves the frame up by 20dp.
     */
    public void init(Context context) {
        this.context = context;
        frame = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        points = new LinkedList<>();
        frameDrawable = getResources().getDrawable(R.mipmap.qrcode_scan_frame);
        scannerDrawable = getResources().getDrawable(R.mipmap.qrcode_scan_scaner);
        frameOffset = -ScreenUtil.dpToPx(context, 20);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The frame is a square 60% of the view width, centred and then shifted by frameOffset. For example,
        // a width of 1080 gives 648, so left = 216 and right = 864.
        int widthPX = (int)(width * 0.6);
        frame.left = width / 2 - widthPX / 2;
        frame.right = width / 2 + widthPX / 2;
        frame.top = height / 2 - widthPX / 2 + frameOffset;
        frame.bottom = height / 2 + widthPX / 2 + frameOffset;

        frameDrawable.setBounds(frame.left, frame.top, frame.right, frame.bottom);
        // Scanner image height scaled to the frame width, keeping its aspect ratio.
        scannerHeight = scannerDrawable.getIntrinsicHeight() * frame.width()
                / scannerDrawable.getIntrinsicWidth();
    }


    public Rect getFrameRect() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(MASK_COLOR);
        paint.setStyle(Paint.Style.FILL);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // These four rectangles cover everything outside the frame and leave the frame itself
        // undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(POINT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        long time = System.currentTimeMillis();
        // Points are added in time order, so expired ones are always at the head.
        while (points.size() > 0 && time - points.peek().time >= POINT_LIFETIME) {
            points.poll();
        }
        for (int j = 0; j < points.size(); j++) {
            TimedPoint pt = points.get(j);
            // The radius falls linearly from 5 to 0 over POINT_LIFETIME ms. At 100 ms old, 5 * 100 / 200 = 2.
            int dim = (int) (5 * (POINT_LIFETIME - time + pt.time) / POINT_LIFETIME);
            if (dim > 0) {
                canvas.drawCircle(frame.left + pt.x, frame.top + pt.y, dim, paint);
            }
        }
        // Draw the moving scanner line
        drawScanner(canvas, frame);
        frameDrawable.draw(canvas);
        paint.setColor(0xffffffff);
        float txtsize = getResources().getDimensionPixelSize(R.dimen.text_size_normal);
        paint.setTextSize(txtsize);
        canvas.drawText(getResources().getString(R.string.capture_tip),
                width / 2,
                frame.bottom + ScreenUtil.dpToPx(context, 25), paint);
        // Requesting another draw every frame keeps the line and dots animating with no timer.
        invalidate();
    }

    private void drawScanner(Canvas canvas, Rect frame) {
        // Zero means the line has not started yet. It moves scannerStep px per frame and wraps to the top
        // within 30 px of the bottom.
        if (scannerTop == 0) scannerTop = frame.top;
        if (scannerTop >= frame.bottom - 30) scannerTop = frame.top;
        else scannerTop += scannerStep;
        scannerDrawable.setBounds(frame.left, scannerTop, frame.right, scannerTop + 10);
        scannerDrawable.draw(canvas);
    }

    /**
     * Records a result point for the fading dot animation; at most 10 are kept.
     */
    public void addResultPoint(ResultPoint point) {
        TimedPoint p = new TimedPoint();
        p.time = System.currentTimeMillis();
        p.x = point.getX();
        p.y = point.getY();
        // Dropping the oldest point caps the list at 10.
        if (points.size() >= 10) points.poll();
        points.add(p);
    }

    private class TimedPoint {
        public long time;
        public float x;
        public float y;
    }

}
