/*
 * A GridView that measures every row so a surrounding ScrollView does the scrolling, and adds a
 * simple drag. A long press stores the pressed position, later touches are swallowed, and a
 * release over a different cell reorders the adapter's list and refreshes the grid. A release
 * outside any cell, over the same cell, or a cancel just ends the drag.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braleno.garvovia.adapter.ChannelAdapter;
import com.braleno.garvovia.entity.ChannelItem;

import java.util.List;

/**
 * Grid of the user's chosen channels. It sits inside a ScrollView, so it takes the full height
 * of its rows instead of scrolling itself. A long press picks a channel up; releasing it over
 * another cell moves it there, in the adapter's own list, so the new order is the one saved.
 */
public class DragGrid extends GridView {

    private int dragPosition = INVALID_POSITION;

    public DragGrid(Context context) {
        super(context);
        pickUpOnLongPress();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        pickUpOnLongPress();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pickUpOnLongPress();
    }

    private void pickUpOnLongPress() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                dragPosition = position;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (action == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != dragPosition
                    && getAdapter() instanceof ChannelAdapter) {
                ChannelAdapter adapter = (ChannelAdapter) getAdapter();
                List<ChannelItem> items = adapter.getItems();
                // Remove, then insert: dragging 0 onto 2 in [A,B,C,D] gives [B,C,A,D], so the item
                // ends at the target index.
                items.add(target, items.remove(dragPosition));
                adapter.notifyDataSetChanged();
            }
            dragPosition = INVALID_POSITION;
        }
        // While a drag is active every event is consumed here, so the grid neither scrolls nor
        // clicks.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a measure spec hold the mode, so the size is shifted right by two to
        // fit; AT_MOST with that bound lets the grid report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
