/*
 * Wraps another RecyclerView adapter and, while that adapter has no items, shows one full-width
 * empty row in place of its content. Every override first asks shouldShowEmpty. In the empty
 * state, the count is 1, the type is EMPTY_VIEW_TYPE, the holder is built from the empty view or
 * layout, and binding is skipped. Otherwise each call goes straight to the wrapped adapter. The
 * setters do not notify the RecyclerView, so the empty view or layout id is best set before the
 * list is shown.
 */
package com.braleno.garvovia.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.utils.WrapperUtils;

public class EmptyViewWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reported as the type of the lone empty row. onCreateViewHolder does not read it and decides
     * from shouldShowEmpty instead.
     */
    public static final int EMPTY_VIEW_TYPE = Integer.MAX_VALUE - 1;
    private RecyclerView.Adapter wrappedAdapter;
    private View emptyView;
    private int emptyLayoutId;

    public EmptyViewWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    // the empty view is shown only when one is set and the wrapped adapter has no items
    private boolean shouldShowEmpty() {
        return (emptyView != null || emptyLayoutId != 0) && wrappedAdapter.getItemCount() == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (shouldShowEmpty()) {
            if (emptyView != null) {
                holder = ViewHolder.createViewHolder(parent.getContext(), emptyView);
            } else {
                // The layout id is inflated only once. The inflated root is stored in emptyView,
                // so later holders reuse that view and shouldShowEmpty stays true through the
                // emptyView check.
                ViewHolder viewHolder = ViewHolder.createViewHolder(parent.getContext(), parent, emptyLayoutId);
                holder = viewHolder;
                emptyView = viewHolder.getConvertView();
            }
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(wrappedAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position) {
                // In a grid the empty row spans all columns, e.g. 3 of 3. Otherwise the wrapped
                // adapter's span lookup is used, falling back to 1 column when there is none.
                return shouldShowEmpty()? layoutManager.getSpanCount() :
                        spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
        // Marks the empty row as full-span when it is attached, the attach-time counterpart of the
        // grid span callback above.
        if (shouldShowEmpty()) {
            WrapperUtils.setFullSpan(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return shouldShowEmpty() ? EMPTY_VIEW_TYPE : wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!shouldShowEmpty())
            wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // E.g. with a layout id set and a wrapped count of 0 this gives 1; once the wrapped
        // adapter holds 3 items it gives 3.
        return shouldShowEmpty() ? 1 : wrappedAdapter.getItemCount();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    public View getEmptyView() {
        return emptyView;
    }
}
