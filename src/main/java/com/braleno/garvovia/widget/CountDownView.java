/*
 * Draws a round button: a filled circle, a stroke arc that sweeps clockwise from the top while a
 * fixed 3.6-second CountDownTimer runs, and one line of centred text. Colours, stroke width, text
 * and text size come from the CountDownView styleable in the constructor, and initPaints builds
 * the paints and the StaticLayout from them, so those fields must be set before it runs.
 * startCountDown calls CountDownTimerListener.onStart, drives progress through onTick and
 * invalidate, and calls onFinish2 when the ring is full.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.melsalio.jiazhan100.R;

public class CountDownView extends View {

    private static final String TAG = CountDownView.class.getSimpleName();

    private static final int DEFAULT_FILL_COLOR = 0x50555555;
    private static final float DEFAULT_STROKE_WIDTH = 15;
    private static final int DEFAULT_STROKE_COLOR = 0xff6adbfe;
    private static final String DEFAULT_TEXT = "跳过";
    private static final float DEFAULT_TEXT_SIZE = 40;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    private int fillColor;
    private float strokeWidth, textSize;
    private int strokeColor, textColor;
    private String text;

    private Paint fillPaint, strokePaint;
    private TextPaint textPaint;
    private StaticLayout textLayout;

    private float progress = 0;
    private CountDownTimer countDownTimer;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index 0 to 5 in the styleable's order; each falls back to its
        // DEFAULT_ constant when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        fillColor = a.getColor(0, DEFAULT_FILL_COLOR);
        strokeWidth = a.getDimension(1, DEFAULT_STROKE_WIDTH);
        strokeColor = a.getColor(2, DEFAULT_STROKE_COLOR);
        text = a.getString(3);
        if (text == null) {
            text = DEFAULT_TEXT;
        }
        textSize = a.getDimension(4, DEFAULT_TEXT_SIZE);
        textColor = a.getColor(5, DEFAULT_TEXT_COLOR);
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The layout width is the measured text width rounded up, so the text fits on a single
        // line.
        int width = (int) Math.ceil(textPaint.measureText(text));

        textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Outside EXACTLY mode the view takes just the text's layout size, so wrap_content gives a
        // box the size of the text.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : textLayout.getWidth();
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : textLayout.getHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The circle and arc use the shorter side so they stay round inside a non-square view.
        int size = Math.min(width, height);

        canvas.drawCircle(width / 2, height / 2, size / 2, fillPaint);

        RectF rectF;

        // The arc bounds are the centred square of side size, inset by half the stroke width on
        // every side so the whole stroke stays inside the view.
        if (width > height) {
            rectF = new RectF(
                    width / 2 - size / 2 + strokeWidth / 2,
                    0 + strokeWidth / 2,
                    width / 2 + size / 2 - strokeWidth / 2,
                    height - strokeWidth / 2);
        } else {
            rectF = new RectF(
                    strokeWidth / 2,
                    height / 2 - size / 2 + strokeWidth / 2,
                    width - strokeWidth / 2,
                    height / 2 + size / 2 - strokeWidth / 2);
        }
        // Starts at -90 degrees, the top of the circle, and sweeps progress degrees clockwise.
        canvas.drawArc(rectF, -90, progress, false, strokePaint);

        // With the paint centre-aligned, each line is drawn centred on the x origin, so moving to
        // width / 2 and up by half the layout height centres the text.
        canvas.translate(width / 2, height / 2 - textLayout.getHeight() / 2);
        textLayout.draw(canvas);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        if (countDownTimerListener != null) {
            countDownTimerListener.onStart();
        }
        // The timer is created once and reused; cancel followed by start runs it again from the
        // full 3600 ms, so a second call restarts the sweep.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(3600, 36) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Maps elapsed time to degrees: with 1800 ms left, (3600 - 1800) / 3600 * 360
                    // = 180.
                    progress = (3600 - millisUntilFinished) / 3600f * 360f;
                    invalidate();
                }

                @Override
                public void onFinish() {
                    // Set explicitly to a full circle rather than relying on the value from the
                    // last onTick.
                    progress = 360;
                    invalidate();
                    if (countDownTimerListener != null) {
                        countDownTimerListener.onFinish2();
                    }
                }
            };
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * 取消倒计时
     */
    public void cancelCountDown() {
        // Stops the timer without calling either listener method; progress keeps its last value.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private CountDownTimerListener countDownTimerListener;

    public void setCountDownTimerListener(CountDownTimerListener countDownTimerListener) {
        this.countDownTimerListener = countDownTimerListener;
    }

    public interface CountDownTimerListener {
        void onStart();

        public void onFinish2();
    }
}
