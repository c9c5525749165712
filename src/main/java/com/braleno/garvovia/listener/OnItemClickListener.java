/*
 * One method only, so any screen can supply it as an anonymous class.
 */
package com.braleno.garvovia.listener;

import android.view.View;

/**
 * Click on one item of a list; position is the item's index in the adapter.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
