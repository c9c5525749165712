/*
 * Feeds thread search results to a ListView, showing avatar, subject, author and a combined date
 * and view-count line per thread. The list can be read back or replaced through getThreads and
 * setThreads. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.SearchThreadBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class SearchThreadAdapter extends BaseAdapter{
    private Context context;
    private List<SearchThreadBean> threads;

    public SearchThreadAdapter(Context context, List<SearchThreadBean> threads) {
        this.context = context;
        this.threads = threads;
    }

    /**
     * Returns the list the adapter draws from, so adding to it and then calling
     * notifyDataSetChanged updates the rows.
     */
    public List<SearchThreadBean> getThreads() {
        return threads;
    }

    /**
     * Replaces the reference only; call notifyDataSetChanged afterwards.
     */
    public void setThreads(List<SearchThreadBean> threads) {
        this.threads = threads;
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means a fresh row: it is inflated and its four views cached. Otherwise the
        // holder stored as its tag is reused.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.search_result_list_item, null);
            holder = new ViewHolder();
            holder.avatar = view.findViewById(R.id.result_avatar);
            holder.title = view.findViewById(R.id.result_title);
            holder.author = view.findViewById(R.id.result_author);
            holder.timeAndCount = view.findViewById(R.id.result_time_and_count);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        String avatar = threads.get(position).getAvatar();
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, avatar, holder.avatar);
        holder.title.setText(threads.get(position).getSubject());
        holder.author.setText(threads.get(position).getAuthor());
        // Joins the dateline, a slash, the view count and a reading suffix. A thread with 35 views
        // shows its dateline, then /35, then the suffix.
        holder.timeAndCount.setText(threads.get(position).getDateline() + "/" + threads.get(position).getViews() + "阅");
        return view;
    }
    class ViewHolder{
        ImageView avatar;
        TextView title;
        TextView author;
        TextView timeAndCount;
    }
}
