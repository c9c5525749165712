/*
 * Lets a ViewPager survive an IllegalArgumentException thrown while deciding whether to intercept
 * a touch: the exception is printed and false is returned, so that event is not intercepted and
 * stays with the children.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
        return b;
    }
}
