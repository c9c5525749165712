/*
 * Makes a GridView measure itself tall enough for all of its rows, so an enclosing ScrollView does
 * the scrolling.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the boards in the selected section. It sits inside a ScrollView, so it takes the full height
 * of its rows instead of scrolling itself.
 */
public class LargeAreaGrid extends GridView {

    public LargeAreaGrid(Context context) {
        super(context);
    }

    public LargeAreaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeAreaGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit. AT_MOST with this size lets the grid report the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
