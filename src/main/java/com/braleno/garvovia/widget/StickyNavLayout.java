/*
 * Pins an indicator bar above a ViewPager while a top view scrolls away, acting as a vertical
 * LinearLayout nested-scrolling parent for content inside the pager. The top view, indicator and
 * ViewPager are found by id after inflation. onMeasure sizes the pager from this view's height
 * minus the indicator and two XML offsets and records topHeight, and scrollTo clamps scrolling to
 * 0..topHeight. Drags are consumed in onNestedPreScroll while the top view is partly shown, flings
 * run on an OverScroller stepped in computeScroll, and an optional SwipeRefreshLayout is enabled
 * only while scrollY is 0.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.melsalio.jiazhan100.R;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "StickyNavLayout";

    private View topView;    //头部View
    private View indicatorView;//指示器View
    private ViewPager viewPager;

    private int topHeight;//头部高度

    private SwipeRefreshLayout swipeRefreshLayout;

    private OverScroller scroller; //滚动辅助类
    private VelocityTracker velocityTracker; //速度计算类

    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * 头部偏移距离
      */
    private float topOffset;
    /**
     * Styleable index 1, in pixels; like topOffset at index 0, it only shrinks the ViewPager
     * height in onMeasure.
     */
    private float bottomOffset;
    private float lastTouchY;
    private boolean dragging;

    /**
     * Accepts every nested scroll, whatever the axes.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return true; //将会嵌套滑动
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hiddenTop = dy > 0 && getScrollY() < topHeight;
        // scrollTo keeps scrollY at 0 or above, so this test holds and a downward drag is consumed
        // whenever the target cannot scroll further up, including at scrollY 0, where the clamped
        // scroll moves nothing.
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(getScrollY() == 0);
        }
        // Example with topHeight 400 and scrollY 0: an upward drag of dy 50 scrolls this view to
        // 50, and the child receives none of it. Drags keep going to this view until scrollY
        // reaches 400.
        if (hiddenTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // While the top view is partly shown, flings run here and are reported as handled; once it
        // is fully hidden, the child flings instead.
        if (getScrollY() >= topHeight) {
            return false;
        }
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    /**
     * The only constructor takes an AttributeSet, as XML inflation supplies, and it forces
     * vertical orientation whatever the XML says.
     */
    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StickyNavLayout);
        topOffset = ta.getDimension(0, 0);
        bottomOffset = ta.getDimension(1, 0);
        ta.recycle();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * 初始化事件
     */
    private void initVelocityTracker() {
        // Obtains a tracker from the pool only when none is held; recycleVelocityTracker returns
        // it and clears the field, so the next call obtains a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 回收
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        indicatorView = findViewById(R.id.id_stickynavlayout_indicator);//指示器
        View view = findViewById(R.id.id_stickynavlayout_viewpager);
        // A missing or non-ViewPager view under that id fails with a RuntimeException during
        // inflation, before onMeasure can dereference viewPager.
        if (view instanceof ViewPager) {
            viewPager = (ViewPager) view;
        } else {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        //ViewPager高度 = 自身高度 - indicatorView - topOffset - bottomOffset
        viewPager.getLayoutParams().height = getMeasuredHeight() - indicatorView.getMeasuredHeight() - (int) topOffset - (int) bottomOffset;
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight() + indicatorView.getMeasuredHeight() + viewPager.getMeasuredHeight());
        // topHeight is refreshed on every measure, so the scroll limit follows the top view's
        // current content height.
        topHeight = topView.getMeasuredHeight();//头部高度
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void flingScroll(int velocityY) {
        // The OverScroller is bounded to 0..topHeight, the same range that scrollTo enforces.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > topHeight) {
            y = topHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the fling each frame through the clamping scrollTo and keeps invalidating until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
