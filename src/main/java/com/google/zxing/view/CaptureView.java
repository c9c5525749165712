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
    private static final int c = 200;
    private static final int a = 0x80000000;
    private static final int b = 0xC1000000;
    private static final int d = 3000;

    private Context l;
    private Rect f;
    private Drawable i;
    private Drawable j;
    private Paint g;
    private LinkedList<a_2> h;
    private long e = -1;
    private int k = 0;
    private int n = 5;
    private int m;
    private int o;

    // This constructor is used when the class is built from an XML resource.
    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context);

    }

    public CaptureView(Context context) {
        super(context);
        a(context);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a(context);
    }

    /**
     * Shared setup for every constructor. o moves the frame up by 20dp.
     */
    public void a(Context context) {
        this.l = context;
        f = new Rect();
        g = new Paint();
        g.setAntiAlias(true);
        h = new LinkedList<>();
        i = getResources().getDrawable(R.mipmap.qrcode_scan_frame);
        j = getResources().getDrawable(R.mipmap.qrcode_scan_scaner);
        o = -ScreenUtil.dpToPx(context, 20);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The frame is a square 60% of the view width, centred and then shifted by o. For example,
        // a width of 1080 gives 648, so left = 216 and right = 864.
        int widthPX = (int)(width * 0.6);
        f.left = width / 2 - widthPX / 2;
        f.right = width / 2 + widthPX / 2;
        f.top = height / 2 - widthPX / 2 + o;
        f.bottom = height / 2 + widthPX / 2 + o;

        i.setBounds(f.left, f.top, f.right, f.bottom);
        // Scanner image height scaled to the frame width, keeping its aspect ratio.
        k = j.getIntrinsicHeight() * f.width()
                / j.getIntrinsicWidth();
    }


    public Rect getFrameRect() {
        return f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        g.setColor(a);
        g.setStyle(Paint.Style.FILL);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // These four rectangles cover everything outside the frame and leave the frame itself
        // undimmed.
        canvas.drawRect(0, 0, width, f.top, g);
        canvas.drawRect(0, f.top, f.left, f.bottom, g);
        canvas.drawRect(f.right, f.top, width, f.bottom, g);
        canvas.drawRect(0, f.bottom, width, height, g);

        g.setTextAlign(Paint.Align.CENTER);
        g.setColor(b);
        g.setStyle(Paint.Style.FILL);
        long time = System.currentTimeMillis();
        // Points are added in time order, so expired ones are always at the head.
        while (h.size() > 0 && time - h.peek().c >= c) {
            h.poll();
        }
        for (int j = 0; j < h.size(); j++) {
            a_2 pt = h.get(j);
            // The radius falls linearly from 5 to 0 over c ms. At 100 ms old, 5 * 100 / 200 = 2.
            int dim = (int) (5 * (c - time + pt.c) / c);
            if (dim > 0) {
                canvas.drawCircle(f.left + pt.a, f.top + pt.b, dim, g);
            }
        }
        // Draw the moving scanner line
        a(canvas, f);
        i.draw(canvas);
        g.setColor(0xffffffff);
        float txtsize = getResources().getDimensionPixelSize(R.dimen.text_size_normal);
        g.setTextSize(txtsize);
        canvas.drawText(getResources().getString(R.string.capture_tip),
                width / 2,
                f.bottom + ScreenUtil.dpToPx(l, 25), g);
        // Requesting another draw every frame keeps the line and dots animating with no timer.
        invalidate();
    }

    private void a(Canvas canvas, Rect frame) {
        // Zero means the line has not started yet. It moves n px per frame and wraps to the top
        // within 30 px of the bottom.
        if (m == 0) m = frame.top;
        if (m >= frame.bottom - 30) m = frame.top;
        else m += n;
        j.setBounds(frame.left, m, frame.right, m + 10);
        j.draw(canvas);
    }

    /**
     * Records a result point for the fading dot animation; at most 10 are kept.
     */
    public void a(ResultPoint point) {
        a_2 p = new a_2();
        p.c = System.currentTimeMillis();
        p.a = point.getX();
        p.b = point.getY();
        // Dropping the oldest point caps the list at 10.
        if (h.size() >= 10) h.poll();
        h.add(p);
    }

    private class a_2 {
        public long c;
        public float a;
        public float b;
    }

}
