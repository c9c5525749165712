/*
 * LinearLayoutManager that refuses vertical scrolling, so the enclosing ScrollView handles all
 * scrolling.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for a list laid out at full height inside a ScrollView: the list
 * itself does not scroll, the ScrollView does.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
