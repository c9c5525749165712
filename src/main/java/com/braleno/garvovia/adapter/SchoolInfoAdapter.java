/*
 * Lists the sections of a school's introduction under a header view supplied by the caller.
 * Position 0 is always the header type, and every later position is a content row that maps to
 * schoolInfos at position minus one. Each content row takes one of two looks, chosen by the
 * entry's isTitle flag.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.SchoolInfoBean;

import java.util.ArrayList;

/**
 * PS:学校简介详情中的内容列表
 */
public class SchoolInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;  //说明是带有Header的  
    private static final int TYPE_TITLE = 1;  //说明是带有Title的
    private static final int TYPE_CONTENT = 2;

    private Context context;
    public ArrayList<SchoolInfoBean> schoolInfos;
    private LayoutInflater inflater;
    private View headerView;
    public SchoolInfoAdapter(Context context, ArrayList<SchoolInfoBean> schoolInfos, View headerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.schoolInfos = schoolInfos;
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new HeaderViewHolder(headerView);
        // The header holder wraps the caller's view itself, so that same View instance is used
        // instead of an inflated layout.
        if(viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        } else {
            View view = inflater.inflate(R.layout.item_school_info_recycleview,null);
            holder = new ContentViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding, because their content belongs to the caller's view.
        if(holder instanceof ContentViewHolder) {
            // The list index is shifted by one to skip the header; for example, adapter position 3
            // reads schoolInfos.get(2). Title entries use the big text size and hide the divider
            // with INVISIBLE, which keeps its space; other entries use the normal size and show
            // the divider. Both branches set the size and the visibility, so a recycled row never
            // keeps the other look.
            if(schoolInfos.get(position - 1).isTitle()){
                ((ContentViewHolder)holder).name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_big));
                ((ContentViewHolder)holder).name.setText(schoolInfos.get(position - 1).getName());
                ((ContentViewHolder)holder).content.setText(schoolInfos.get(position - 1).getContent());
                ((ContentViewHolder)holder).horizonLine.setVisibility(View.INVISIBLE);
            } else {
                ((ContentViewHolder)holder).name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                ((ContentViewHolder)holder).name.setText(schoolInfos.get(position - 1).getName());
                ((ContentViewHolder)holder).content.setText(schoolInfos.get(position - 1).getContent());
                ((ContentViewHolder)holder).horizonLine.setVisibility(View.VISIBLE);
            }
        }
    }

    // 有HeadView时条数加一
    @Override
    public int getItemCount() {
        // With a header the count is one more than the list; for example, 5 entries give 6 rows.
        return headerView == null ? schoolInfos.size() : schoolInfos.size()+1;
    }

    // 判断当前item是否是HeadView，并进行相应的处理
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_CONTENT;
    }

    /**
     * Holds the name, content and divider views of one introduction row.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView content;
        View horizonLine;

        public ContentViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            horizonLine = view.findViewById(R.id.horizon_line);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
