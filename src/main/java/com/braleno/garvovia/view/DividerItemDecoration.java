/*
 * Reserves space after each qualifying item in getItemOffsets and paints a rectangle of the
 * divider color into that space in onDraw; both go through hasDivider, so the gap and the paint
 * always agree. Painting in onDraw puts the divider beneath the item views, and the item's margins
 * are added so the line sits just outside them.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView divider of a given thickness (px) and color. Orientation HORIZONTAL (0) draws a
 * horizontal line under each item (a vertical list); VERTICAL (1) draws a vertical line right of
 * each item. showFirst / showLast decide whether the first and the last item get a divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int orientation;
    private final int dividerSize;
    private final boolean showFirst;
    private final boolean showLast;

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation, dividerSize, dividerColor, true, true);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor,
                                 boolean showFirst, boolean showLast) {
        // Only the two LinearLayoutManager constants are accepted; any other value fails here
        // instead of silently drawing nothing later.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.showFirst = showFirst;
        this.showLast = showLast;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Decided per adapter position: with 5 items and both flags false, only positions 1 to 3 get a
     * divider. With a single item, position 0 is also the last, so showLast decides it.
     */
    private boolean hasDivider(int position, int itemCount) {
        // Views being removed have no adapter position and get no divider.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (position == 0 && !showFirst) {
            return false;
        }
        return position != itemCount - 1 || showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(position, state.getItemCount())) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            // A bottom offset of dividerSize pixels, matching the line drawn under the child.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Taken from the state, so it counts all adapter items, not just the visible children.
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), itemCount)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Starts below the child's margin so the line fills the offset reserved in
                // getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + dividerSize, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // The same for the vertical case: the line starts past the right margin and spans
                // the child's height.
                c.drawRect(left, child.getTop(), left + dividerSize, child.getBottom(), paint);
            }
        }
    }
}
