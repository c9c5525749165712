/*
 * Acts as a vertical nested-scrolling parent for a list, scrolling itself by up to the header
 * height so the header slides away while the sticky bar stays on top. Vertical drags from the
 * nested child reach onNestedPreScroll first, which takes them while the header is partly shown.
 * Flings go through onNestedPreFling to an OverScroller that computeScroll steps each frame.
 * scrollTo clamps every scroll to 0..headerHeight, and headerHeight comes from the first global
 * layout that reports a positive header height. An optional SwipeRefreshLayout is enabled only
 * while scrollY is 0.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 带吸顶效果的嵌套滚动布局
 */
public class StickyHeaderScrollView extends LinearLayout implements NestedScrollingParent {
    private OverScroller scroller;

    //控件
    private LinearLayout headerView;
    private LinearLayout stickyView;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    //成员变量
    private int headerHeight;//头部高度
    /**
     * Taken from the sticky bar's first positive measured height; the scrolling code here does not
     * read it.
     */
    private int stickyHeight;
    private NestedScrollingParentHelper parentHelper;

    public StickyHeaderScrollView(Context context) {
        this(context, null);
    }

    public StickyHeaderScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyHeaderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
    }

    /**
     * Created lazily on first use by the nested scroll callbacks.
     */
    public NestedScrollingParentHelper getParentHelper() {
        if (parentHelper == null) {
            parentHelper = new NestedScrollingParentHelper(this);
        }
        return parentHelper;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量孩子
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measuring the header with an unspecified height lets it take its full content height
        // instead of being limited to this view's height.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));//不需要指定高度
        // The list is given this view's full height minus the sticky bar height. The new value is
        // only used on the next measure pass, because super.onMeasure has already measured the list.
        listView.getLayoutParams().height = getMeasuredHeight() - stickyView.getMeasuredHeight(); //指定高度

        // The reported height is header + sticky bar + list. With the list sized to the view
        // height minus the bar, this equals header height plus view height, so scrolling by
        // exactly headerHeight leaves the bar and list filling the view.
        setMeasuredDimension(getMeasuredWidth(), headerView.getMeasuredHeight() + stickyView.getMeasuredHeight() + listView.getMeasuredHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //初始化孩子
        headerView = (LinearLayout) getChildAt(0);
        stickyView = (LinearLayout) getChildAt(1);

        listView = (RecyclerView) getChildAt(3);//我们需要去到的是listView

        //全局布局
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first positive header height is kept, and later layouts do not update it.
                // Until it is set, headerHeight is 0, so scrollTo clamps every scroll to 0.
                if (headerHeight <= 0) {
                    headerHeight = headerView.getMeasuredHeight();
                }
            }
        });
        stickyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stickyHeight <= 0) {
                    stickyHeight = stickyView.getMeasuredHeight();
                }
            }
        });
    }

    /**
     * Only an axes value of exactly vertical is accepted; a child that reports both axes gets no
     * nested scrolling here.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        //垂直纵轴
        return axes == SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        getParentHelper().onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        getParentHelper().onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    /**
     * 子控件滑动前先由本控件消耗滑动距离，用于隐藏或显示头部
     *
     * @param target
     * @param dx
     * @param dy
     * @param consumed 消耗
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        //只有滚动到顶部时才允许下拉刷新
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(getScrollY() == 0);
        }
        //是向上滑动的
        boolean hiddenTop = dy > 0 && getScrollY() < headerHeight;
        //向下滑动，头部未完全显示，且子控件已经无法再向下滚动
        boolean showTop = dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);
        // Example with headerHeight 300: at scrollY 250 an upward drag of dy 80 is taken whole,
        // consumed[1] becomes 80, and scrollTo clamps the result to 300. A downward drag is taken
        // only once the target cannot scroll further up, so the list first returns to its own top.
        if (hiddenTop || showTop) {
            consumed[1] = dy;
            scrollBy(0, dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    /**
     * 头部未完全隐藏时，由本控件处理fling
     *
     * @param target
     * @param velocityX
     * @param velocityY
     * @return
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Once the header is fully hidden, the fling is left to the child. Otherwise this view
        // flings itself and returns true, so the child gets no fling.
        if (getScrollY() >= headerHeight) {
            return false;
        }
        flingScroll((int) velocityY);
        return true;
    }

    public void flingScroll(int velocityY) {
        // minY 0 and maxY headerHeight keep the fling within the same range that scrollTo allows.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, headerHeight);// headerHeight头部定义的最大移动距离，一次滑动不能超过headerHeight
        invalidate();
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > headerHeight) {
            y = headerHeight;
        }
        // super is skipped when the clamped y equals the current offset, so a scroll at either
        // limit changes nothing.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroller and moves to its current y through the clamping
        // scrollTo; invalidate keeps frames coming until the fling ends.
        if (scroller.computeScrollOffset()) {//滑动未结束
            scrollTo(0, scroller.getCurrY());
            // 刷新
            invalidate();
        }
    }
}
