// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x's listener.OnItemClickListener (library not
// served): a RecyclerView item-touch listener that reports a tap on a data row of a
// BaseQuickAdapter as onSimpleItemClick(adapter, row view, data position).
package com.chad.library.adapter.base.listener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import android.view.View;

public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
