/*
 * Pairs a view to highlight with a shape constant, and reports the view's on-screen size and
 * bounds padded by a margin.
 */
package com.braleno.garvovia.guide;

import android.graphics.RectF;
import android.view.View;

/**
 * 目标，需要高亮显示的view
 */
public class GuideTarget {

    /**
     * 圆形
     */
    public static final int SHAPE_CIRCLE = 0;

    /**
     * 矩形
     */
    public static final int SHAPE_RECT = 1;

    /**
     * 椭圆
     */
    public static final int SHAPE_OVAL = 2;

    private View view;

    private int shape;

    public GuideTarget(View view, int shape) {
        this.view = view;
        this.shape = shape;
    }

    //半径取加上margin后宽高较小者的一半
    public int getRadius(int margin) {
        if (view != null) {
            // Example: a 100 x 60 view with margin 40 gives min(140, 100) / 2 = 50.
            return Math.min(view.getWidth() + margin, view.getHeight() + margin) / 2;
        }
        return 0;
    }

    /**
     * Example: a 100 x 60 view at screen (30, 200) with margin 20 gives (10, 180, 150, 280); a
     * null view gives an empty rect.
     */
    public RectF getBounds(int margin) {
        RectF rect = new RectF();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            rect.left = location[0] - margin;
            rect.top = location[1] - margin;
            rect.right = location[0] + view.getWidth() + margin;
            rect.bottom = location[1] + view.getHeight() + margin;
        }
        return rect;
    }


    public int getShape() {
        return shape;
    }

}
