package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleno.garvovia.entity.BoardThreadInfo;
import com.braleno.garvovia.listener.OnItemClickListener;

import java.util.List;

/**
 * Horizontal row of a board's topic tags. The tag with isSelect 1 is highlighted; tapping a tag
 * selects it and reports it to the listener.
 */
public class BoardTagAdapter extends RecyclerView.Adapter<BoardTagAdapter.TagViewHolder> {

    private static final int COLOR_SELECTED = 0xFF2FA3F5;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Context context;
    private List<BoardThreadInfo.BoardThread> items;
    private OnItemClickListener onItemClickListener;

    public BoardTagAdapter(Context context, List<BoardThreadInfo.BoardThread> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setItems(List<BoardThreadInfo.BoardThread> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateData(List<BoardThreadInfo.BoardThread> items) {
        setItems(items);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        TextView tag = new TextView(context);
        tag.setGravity(Gravity.CENTER);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setPadding(padding, padding / 2, padding, padding / 2);
        tag.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new TagViewHolder(tag);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, int position) {
        BoardThreadInfo.BoardThread item = items.get(position);
        TextView tag = (TextView) holder.itemView;
        tag.setText(item.getName());
        tag.setTextColor(item.getIsSelect() == 1 ? COLOR_SELECTED : COLOR_NORMAL);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setIsSelect(i == clicked ? 1 : 0);
                }
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TagViewHolder(View itemView) {
            super(itemView);
        }
    }
}
