/*
 * Draws a horizontal sign-in progress track: a line with evenly spaced dots, a today icon and
 * day-count label at the current position, an end icon at the right edge, and a gray subtitle
 * above. Colors, icon size and both bitmaps are read from XML attributes in the constructor.
 * onLayout then records the measured size and builds the three paints that onDraw uses, so drawing
 * relies on a layout pass having run first. setProgress and setProgressAndAllCount update the
 * count, label and subtitle and request a redraw; the passed share of the track is curCount /
 * allCount.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.util.AppConstants;

public class SignInLine extends View {
    private String TAG = "SignInLine";

    private int normalColor;
    private int passColor;
    private int textColor;
    private String countText;
    private String subtitle = "";
    private Paint linePaint;
    private Paint passedPaint;
    private Paint textPaint;
    private Bitmap todayBitmap;
    private Bitmap endBitmap;
    private int curCount;
    /**
     * Total days the full track stands for; it is the divisor for today's position and is 30 until
     * changed.
     */
    private int allCount = 30;

    private int viewWidth;
    private int viewHeight;

    private int circleRadius = 3;  //交叉点半径
    private int margin = 40;
    private float iconSize = 30;  //图标宽高的一半

    private Context context;

    public SignInLine(Context context) {
        this(context, null);
    }

    public SignInLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * 自定义属性
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads styleable indices 0 to 5: normal, passed and text colors, the today and end icon
        // resources, and the icon half-size. The finally block recycles the TypedArray even if a
        // lookup or decode throws.
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInLine);
            normalColor = typedArray.getColor(0, getResources().getColor(R.color.sign_in_line_normal_default));
            passColor = typedArray.getColor(1, getResources().getColor(R.color.sign_in_line_pass_default));
            textColor = typedArray.getColor(2,getResources().getColor(R.color.sign_in_text_default));
            iconSize = typedArray.getDimension(5,30.0F);//默认为30
            int todayId = typedArray.getResourceId(3,R.mipmap.icon_sign_today);//默认为 mipmap.icon_sign_today
            int endId = typedArray.getResourceId(4,R.mipmap.icon_sign_end);//默认为 mipmap.icon_sign_end

            todayBitmap = BitmapFactory.decodeResource(getResources(), todayId);
            endBitmap = BitmapFactory.decodeResource(getResources(), endId);

            // The label starts at zero days; setProgress and setProgressAndAllCount rebuild it
            // from the new count.
            countText ="0天";

        } finally {
            if(typedArray!=null){
                typedArray.recycle();
            }
        }
    }

    /**
     * 获取view的控件设置的参数
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an AT_MOST (wrap_content style) height is replaced, by 60dp converted through
        // AppConstants.dpToPx. Exact and unspecified heights, and the width in every mode, come
        // straight from the spec.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = AppConstants.dpToPx(context, 60.0F);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 设置view内部控件大小以及位置
     *
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //获取自定义view宽和高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.e(TAG, "mWidth:" + viewWidth);
        // Paints are rebuilt on each layout, which resets linePaint and passedPaint to STROKE
        // after onDraw switched them to FILL_AND_STROKE for the dots.
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = viewHeight * 1.0f / 2;
        // anInt is the gap between dots, the span between the two margins divided by 15. With a
        // 1080px view and 40px margins the span is 1000 and the gap about 66.7, so dots fall at
        // 40, 106.7 and so on up to 973.3.
        float anInt = (viewWidth - margin * 2) * 1.0f / 15;
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With no progress the whole line uses the normal color. The today icon occupies the left
        // edge, x 0 to 2*iconSize, with the label centered under it at x = iconSize.
        if(curCount==0){
            canvas.drawLine(margin, cy, viewWidth - margin, cy, linePaint);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int i = 0; i < 15; i++) {
                canvas.drawCircle(i * anInt + margin, cy, circleRadius, linePaint);
            }
            // The end icon is a square of side 2*iconSize, flush with the right edge and
            // vertically centered on the line.
            RectF endRect = new RectF(viewWidth - iconSize*2, cy-iconSize, viewWidth, cy+iconSize);
            canvas.drawBitmap(endBitmap, null, endRect, linePaint);
            RectF todayRect = new RectF(0, cy-iconSize, iconSize*2, cy+iconSize);
            canvas.drawBitmap(todayBitmap, null, todayRect, linePaint);// 绘制图片
            canvas.drawText(countText, iconSize, cy + iconSize*2 + 5, textPaint);
        }else {
            // ax is the passed fraction of the span. With curCount 11, allCount 30 and span 1000,
            // ax is about 366.7, so the passed segment runs from x 40 to about 406.7. A curCount
            // above allCount puts ax beyond the span.
            float ax = 1.0f * curCount/(allCount * 1.0f) * (viewWidth - margin * 2);// ax为今天的位置ax越大说明今日的点水平越靠右
            // The unpassed part is drawn from today's x to the right margin, then the passed part
            // from the left margin to today's x.
            canvas.drawLine(margin + ax, cy, viewWidth - margin, cy, linePaint);
            canvas.drawLine(margin, cy, margin + ax, cy, passedPaint);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置绘图方式为填充且带边框
            passedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int i = 0; i < 15; i++) {
                // A dot counts as passed when its x is at or left of today's x. In the example
                // above, dots 0 to 5 (x up to 373.3) use passColor, while dot 6 at 400 does not.
                if (i * anInt + margin <= margin + ax) {
                    canvas.drawCircle(i * anInt + margin, cy, circleRadius, passedPaint);
                } else {
                    canvas.drawCircle(i * anInt + margin, cy, circleRadius, linePaint);
                }
            }
            // Once the count equals the total, the end icon is left out and the today icon is the
            // only marker.
            if(curCount!=allCount) {
                RectF endRect = new RectF(viewWidth - iconSize*2, cy-iconSize, viewWidth, cy+iconSize);
                canvas.drawBitmap(endBitmap, null, endRect, linePaint);
            }
            // The today icon is centered on today's x, so near the margins it can reach up to
            // iconSize past them.
            RectF todayRect = new RectF(margin+ax-iconSize, cy-iconSize, margin+ax+iconSize, cy+iconSize);
            canvas.drawBitmap(todayBitmap, null, todayRect, linePaint);// 绘制图片
            canvas.drawText(countText, margin + ax, cy + iconSize*2 + 5, textPaint);
        }
        // textPaint is switched to gray and left alignment for the subtitle; the next onDraw
        // resets both before drawing the count label.
        textPaint.setColor(getResources().getColor(R.color.sign_in_text_gray));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // subtitle is empty until setProgress or setProgressAndAllCount sets it. It is drawn
        // left-aligned, 40px above the line.
        canvas.drawText(subtitle, margin - 5, cy - 40, textPaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);// 设置抗锯齿
        linePaint.setColor(normalColor);// 设置画笔颜色
        linePaint.setStyle(Paint.Style.STROKE);// 设置绘图方式为空心
        linePaint.setStrokeWidth(5);// 设置线宽


        passedPaint = new Paint();
        passedPaint.setAntiAlias(true);// 设置抗锯齿
        passedPaint.setColor(passColor);// 设置画笔颜色
        passedPaint.setStyle(Paint.Style.STROKE);// 设置绘图方式为空心
        passedPaint.setStrokeWidth(5);// 设置线宽


        // 设置文字画笔
        textPaint = new Paint();
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(30);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);  //绘制文字的位置
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
        invalidate();
    }

    public int getCurCount() {
        return curCount;
    }

    /**
     * Sets the day count, rebuilds the label as the number followed by 天, stores the subtitle and
     * redraws; allCount is kept.
     */
    public void setProgress(int curCount,String subtitle) {
        this.curCount = curCount;
        countText = curCount+"天";
        this.subtitle = subtitle;
        invalidate();
    }
    /**
     * Works like setProgress but also replaces allCount before the same redraw, so the position is
     * computed against the new total.
     */
    public void setProgressAndAllCount(int curCount,String subtitle,int allCount) {
        this.curCount = curCount;
        countText = curCount+"天";
        this.subtitle = subtitle;
        this.allCount = allCount;
        invalidate();
    }
}
