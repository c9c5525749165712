/*
 * A RecyclerView that makes its own call on when a move gesture should be intercepted. Down and
 * pointer-down events record the active pointer and its rounded start point. A move counts only
 * once it passes touchSlop along an axis the layout manager can scroll, and for a single-axis
 * layout only when that axis dominates; only then does RecyclerView's own interception run.
 * setScrollingTouchSlop keeps touchSlop equal to the slop the base class uses.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HorizontalRecyclerView extends RecyclerView{

    private static final int INVALID_POINTER = -1;
    /**
     * Start point of the current gesture for the tracked pointer; move events measure from here
     * and do not update it.
     */
    private int lastX, lastY;
    private int activePointerId = INVALID_POINTER;
    private int touchSlop;
    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        boolean result=false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before truncating rounds a non-negative coordinate to the nearest
                // pixel, e.g. 10.6 becomes 11.
                lastX = (int) (e.getX() + 0.5f);
                lastY = (int) (e.getY() + 0.5f);
                result= super.onInterceptTouchEvent(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                lastX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                lastY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                result= super.onInterceptTouchEvent(e);
                break;

            case MotionEvent.ACTION_MOVE:
                // If the tracked pointer is not in this event the index is negative; the move is
                // then not intercepted and super is not called.
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                if (index >= 0) {
                    final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                    if (getScrollState() != SCROLL_STATE_DRAGGING) {
                        final int dx = x - lastX;
                        final int dy = y - lastY;
                        boolean startScroll = false;
                        // A layout manager must be set before move events arrive, or these calls
                        // throw NullPointerException.
                        boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                        boolean canScrollVertically = getLayoutManager().canScrollVertically();
                        // Example with touchSlop 8 on a horizontal-only list: dx 20, dy 5 starts a
                        // scroll; dx 12, dy 20 does not, because the move is mostly vertical and
                        // the list cannot scroll that way, so a parent can take it.
                        if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                            startScroll = true;
                        }
                        if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                            startScroll = true;
                        }
                        // Short-circuits: when startScroll is false super is not called and
                        // nothing is intercepted; otherwise the base class makes the final
                        // decision.
                        result= startScroll && super.onInterceptTouchEvent(e);
                        break;
                    }else {
                        result=super.onInterceptTouchEvent(e);
                    }
                }
                break;
            default:
                result= super.onInterceptTouchEvent(e);
        }
        return result;
    }
}
