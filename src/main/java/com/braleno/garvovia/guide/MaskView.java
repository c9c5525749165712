/*
 * Dark translucent overlay with holes over chosen views. setTargets unions the padded bounds of
 * all targets, sizes an offscreen bitmap to that union and fills it with the mask colour. onDraw
 * punches each target's shape out of the bitmap and draws it at the union's position. It then
 * paints everything outside the union with one thick stroke. setTargets must run before the first
 * draw.
 */
package com.braleno.garvovia.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;

/**
 * 蒙蔽层
 */
public class MaskView extends RelativeLayout {

    private List<GuideTarget> targets;
    private int maskColor = 0xb2000000;
    private PorterDuffXfermode clearMode;
    private Paint paint;
    /**
     * Union of padded target bounds in screen coordinates; it starts empty, so the first union
     * takes the first target's rect.
     */
    private RectF bounds;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Largest distance from the union to any screen edge; used as the outer stroke width.
     */
    private float margin;
    private int mode;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(maskColor);
        bounds = new RectF();

        // Clickable so the mask consumes touches rather than passing them through. Drawing is
        // enabled because a ViewGroup skips onDraw by default.
        setClickable(true);
        setWillNotDraw(false);
    }

    public void setTargets(List<GuideTarget> targets, int mode) {
        this.targets = targets;
        this.mode = mode;
        //合并所有目标高亮view的区域，得到最大rect
        if (this.targets != null && !this.targets.isEmpty()) {
            for (GuideTarget target : this.targets) {
                // PAGE_COMMUNITY pads each target by 50 px and other modes by 20 px. onDraw uses
                // the same padding so its holes fall inside this union.
                if (this.mode == NewbieGuide.PAGE_COMMUNITY) {
                    bounds.union(target.getBounds(50));
                } else {
                    bounds.union(target.getBounds(20));
                }
            }
        }
        //蒙版外框的宽度，取大rect到屏幕四边距离的最大值
        margin = Math.max(Math.max(bounds.left, bounds.top),
                Math.max(ScreenUtil.getScreenWidth(getContext()) - bounds.right, ScreenUtil.getScreenHeight(getContext()) - bounds.bottom));


        // An empty union means the targets have no laid-out size yet.
        if (bounds.width() > 0 && bounds.height() > 0) {
            //bitmap大小由最大rect大小决定，包含了所有需要高亮的view
            bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        } else {
            //如果遇到需要高亮的view一直加不上的情况，应该延迟加载
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            throw new UnsupportedOperationException("需要高亮的view尚未加载完，请调整适当的时机或者延迟");
        }
        canvas = new Canvas(bitmap);
        canvas.drawColor(maskColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (targets != null && targets.size() > 0) {
            //画上所有的高亮区域
            paint.setXfermode(clearMode);
            paint.setStyle(Paint.Style.FILL);
            for (GuideTarget target : targets) {

                RectF rect;
                if (mode == NewbieGuide.PAGE_COMMUNITY) {
                    rect = target.getBounds(50);
                } else {
                    rect = target.getBounds(20);
                }
                // 换算成相对bitmap的坐标
                rect.offset(-bounds.left, -bounds.top);

                // 抠去bitmap上的高亮区域
                switch (target.getShape()) {
                    case GuideTarget.SHAPE_CIRCLE:
                        int radius;
                        if (mode == NewbieGuide.PAGE_COMMUNITY) {
                            // getRadius adds its argument before halving, so 100 or 40 widens the
                            // radius by 50 or 20, matching the rect padding.
                            radius = target.getRadius(100);
                        } else {
                            radius = target.getRadius(40);
                        }
                        this.canvas.drawCircle(
                                rect.centerX(),
                                rect.centerY(),
                                radius, paint);
                        break;
                    case GuideTarget.SHAPE_RECT:
                        this.canvas.drawRect(rect, paint);
                        break;
                    case GuideTarget.SHAPE_OVAL:
                        this.canvas.drawOval(rect, paint);
                        break;
                }
            }

            //将生成好的带高亮区域的bitmap画到canvas上
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
            //画上四边遮罩
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(margin + 0.1f);

            // The stroke is centred on the expanded edges. Example: with bounds.left 100 and
            // margin 300, the left line sits at -50. The 300.1-wide stroke then spans about -200
            // to 100.05, so it reaches the screen edge and meets the bitmap without a gap.
            canvas.drawRect(expandRect(bounds), paint);
        }
    }

    //四边往外补充偏移值
    private RectF expandRect(RectF bounds) {
        RectF tempRect = new RectF();
        tempRect.left = bounds.left - margin / 2;
        tempRect.top = bounds.top - margin / 2;
        tempRect.right = bounds.right + margin / 2;
        tempRect.bottom = bounds.bottom + margin / 2;
        return tempRect;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
