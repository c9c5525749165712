/*
 * Draws a row of tab titles that share the width equally, with a bar under the current tab that
 * stays in step with a ViewPager. setTabItemTitles builds one clickable TextView per title.
 * setViewPager registers a page listener: its scroll callback moves the bar and its select
 * callback recolors the titles. The bar's left edge is kept in indicatorOffset, written by scroll
 * and read by dispatchDraw. Because that offset depends on the view width, it is recomputed when
 * the size changes. Titles and pager can be set in either order, since each step reads the current
 * state of the other.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of equally wide tab titles with a bar under the current tab that follows the ViewPager.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF2FA3F5;
    private static final int COLOR_NORMAL = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness is 2dp in pixels, for example 6 px at density 3.
     */
    private final int barHeight;
    private ViewPager viewPager;
    /**
     * Left edge of the bar in pixels, measured from the left of this view.
     */
    private float indicatorOffset;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(COLOR_SELECTED);
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setTabItemTitles(List<String> titles) {
        // Old tabs are always removed first, so a second call replaces the row, and a null list
        // leaves it empty.
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(COLOR_NORMAL);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colors the pager's current page, or the first tab when no pager is set yet.
        highlight(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The current item is set, highlighted and given its bar position directly, so the state
        // is right even when no page callback fires.
        viewPager.setCurrentItem(position);
        highlight(position);
        scroll(position, 0);
    }

    /**
     * Moves the bar to position + offset, in tab widths.
     */
    public void scroll(int position, float offset) {
        // With no tabs there is no tab width, and this return avoids dividing by a zero child
        // count.
        if (getChildCount() == 0) {
            return;
        }
        // Example: width 900 with 3 tabs gives 300 px per tab; position 1 with offset 0.5 puts the
        // bar at 450.
        indicatorOffset = getWidth() / (float) getChildCount() * (position + offset);
        invalidate();
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewPager != null) {
            // The width may still have been 0 when the bar was first placed, so the offset is
            // recomputed for the new size.
            scroll(viewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) getChildCount();
        // The bar is one tab wide and barHeight tall along the bottom edge, drawn after the
        // children so it lies on top of them.
        canvas.drawRect(indicatorOffset, getHeight() - barHeight, indicatorOffset + tabWidth, getHeight(), paint);
    }
}
