/*
 * Shows a RecyclerView of collection threads, with an optional header view in front and an empty
 * row when there are no threads. getItemCount and getItemViewType together decide the layout of
 * positions, and onBindViewHolder maps adapter positions back to list indices. Taps on thread rows
 * go to onClick, which passes the position stored in the row's tag to an OnItemClickListener that
 * may be set at any time.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.CollectionThreadsBean;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;

public class CollectionThreadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_THREAD = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * May be null. With null there is no header, no position offset and no empty row.
     */
    private View headerView;
    private Context context;
    /**
     * The list is held by reference; positions are computed from its current size on every call.
     */
    private ArrayList<CollectionThreadsBean> threads;

    private OnItemClickListener itemClickListener;

    public CollectionThreadsAdapter(View headerView, Context context,
                                    ArrayList<CollectionThreadsBean> threads) {
        this.headerView = headerView;
        this.context = context;
        this.threads = threads;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The same header view instance backs the header holder each time, so only one header can
        // be shown.
        if (viewType == TYPE_HEADER) {
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_THREAD) {
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_thread_collection_recyclerview, parent, false);
            // Only thread rows get the click listener, so header and empty rows never report
            // clicks.
            itemView.setOnClickListener(this);
            holder = new ThreadViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_thread_collection_nodata,
                    parent, false);
            holder = new NoDataViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and empty rows have nothing to bind, but they still get the position tag below.
        if (viewHolder instanceof ThreadViewHolder) {
            // 减去头部所占的位置
            int dataPosition = headerView == null ? position : position - 1;
            // Example: with a header, adapter position 3 binds threads.get(2).
            ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap
                    .ic_default_user, R.mipmap.ic_default_user, threads.get(dataPosition).getAvatar(),
                    ((ThreadViewHolder) viewHolder)
                    .avatarView);
            ((ThreadViewHolder) viewHolder).authorView.setText(threads.get(dataPosition).getAuthor());
            ((ThreadViewHolder) viewHolder).timeView.setText(threads.get(dataPosition).getDateline());
            ((ThreadViewHolder) viewHolder).titleView.setText(threads.get(dataPosition).getSubject());
            ((ThreadViewHolder) viewHolder).watchView.setText(threads.get(dataPosition).getView() + "次阅");
            ((ThreadViewHolder) viewHolder).commentView.setText(threads.get(dataPosition).getReplies()
                    + "评论");

            // An empty or null cover address hides the thumbnail, so a recycled row does not show
            // the previous thread's image.
            if (TextUtils.isEmpty(threads.get(dataPosition).getCover_addr())) {
                ((ThreadViewHolder) viewHolder).thumbView.setVisibility(View.GONE);
            } else {
                ((ThreadViewHolder) viewHolder).thumbView.setVisibility(View.VISIBLE);
                ImageLoader2.load(context, threads.get(dataPosition).getCover_addr(),
                        ((ThreadViewHolder) viewHolder).thumbView);
            }
        }
        // The tag holds the adapter position, including the header offset, and onClick reports
        // that value. With a header, a listener must subtract 1 to index threads, so position 1 is
        // threads.get(0).
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // With a header and no threads the count is 2: the header plus the empty row. With a
        // header and 3 threads it is 4. Without a header the count is just the list size, so no
        // empty row is shown.
        return headerView == null ? threads.size() : (threads.size() == 0 ? 2 : threads.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when there is one. Every other position is the empty row when
        // there are no threads, and a thread row otherwise.
        return position == 0 && headerView != null ? TYPE_HEADER
                : (threads.size() == 0 ? TYPE_EMPTY : TYPE_THREAD);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag is always an Integer set by onBindViewHolder, which runs before a row can be
            // tapped.
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NoDataViewHolder extends RecyclerView.ViewHolder {

        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ThreadViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView authorView;
        TextView timeView;
        TextView titleView;
        TextView watchView;
        TextView commentView;
        ImageView thumbView;

        /**
         * The child views are looked up once per holder and reused on every bind.
         */
        public ThreadViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_author_avatar);
            authorView = (TextView) itemView.findViewById(R.id.tv_author_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            watchView = (TextView) itemView.findViewById(R.id.tv_watch);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thread_img);
        }
    }

    /**
     * The listener is read when a click happens, so setting it after rows exist still takes
     * effect.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

}
