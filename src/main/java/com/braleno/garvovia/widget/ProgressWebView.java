/*
 * WebView with a horizontal ProgressBar overlaid along its top edge. The owner feeds progress
 * values from 0 to 100 through setProgress: anything below 100 shows and updates the bar, and 100
 * or more hides it. onScrollChanged moves the bar with the scroll offset so it stays in view.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. The page's WebChromeClient reports the
 * progress through setProgress; the bar hides once the page has loaded.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // These are the WebView's absolute-position layout params, placing the full-width,
        // 3dp-high bar at x 0, y 0.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setMax(100);
        addView(progressBar);
    }

    public void setProgress(int progress) {
        // Example: 40 makes the bar visible and fills 40 of 100; 100 hides it until a lower value
        // shows it again.
        if (progress >= 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Keeps the bar at the top of the visible area while the page scrolls.
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        // The bar's position is set to the current scroll offset (l, t), which is the top-left of
        // the visible area.
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
