/*
 * Extends ChannelAdapter's grid with a delete mark drawn to the right of each channel's text while
 * edit mode is on. Removal uses the position state inherited from ChannelAdapter: removeItem
 * stores the position in removePosition, and getView leaves the mark off that slot.
 * refreshLastItem hands over to the inherited removeItem(), so it must come after
 * removeItem(position).
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleno.garvovia.entity.ChannelItem;
import com.melsalio.jiazhan100.R;

import java.util.ArrayList;

/**
 * The user's own channel grid. Like ChannelAdapter, plus an edit mode in which every channel
 * shows a delete mark; removeItem(position) marks a channel as leaving (its slot goes blank)
 * and refreshLastItem() then takes the marked channel out.
 */
public class UserChannelAdapter extends ChannelAdapter {

    /**
     * Read by every getView call, and setEditMode does not redraw the grid, so the mark appears or
     * disappears only when the views are next bound.
     */
    private boolean editMode = false;

    public UserChannelAdapter(Context context, ArrayList<ChannelItem> items) {
        super(context, items);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void removeItem(int position) {
        setRemovePosition(position);
    }

    public void refreshLastItem() {
        removeItem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(R.id.text_item);
        // Only the right-hand drawable is set; 0 clears it, so a recycled view that had the mark
        // loses it when edit mode is off or the slot is the leaving one.
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                editMode && removePosition != position ? android.R.drawable.ic_delete : 0, 0);
        return view;
    }
}
