/*
 * Drives a RecyclerView of school community posts with an optional header and a load-more footer.
 * When a header view is given, position 0 is the header, positions 1 to n are the n posts and
 * position n + 1 is the footer. Without one, every position is a post and items.get(position) is
 * read. Post rows show a tag-highlighted subject, avatar, author and time/reply text, and report
 * clicks through the adapter's own onClick using the position stored as the view tag. The footer
 * text and spinner follow loadState, which setLoadState changes before redrawing the whole list.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;

public class SchoolCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    private View headerView;
    private LayoutInflater inflater;
    public ArrayList<NewSchoolBaseInfoBeans> items;
    /**
     * Only changes the bottom margins of post rows. Whether a footer row exists depends on
     * headerView alone.
     */
    private boolean showFooter;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_EMPTY = 3;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_COMPLETE = 2;
    /**
     * Footer state: 0 idle, 1 loading, 2 complete. onBindViewHolder also handles the literal 3
     * with a failure message.
     */
    private int loadState = STATE_IDLE;
    /**
     * Animation of the footer icon bound most recently, replaced on each footer bind.
     */
    private AnimationDrawable loadingAnimation;
    private OnItemClickListener itemClickListener;

    public SchoolCommunityAdapter(Context context, ArrayList<NewSchoolBaseInfoBeans> items, View headerView, boolean showFooter) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.headerView = headerView;
        this.showFooter = showFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            // A missing header is replaced by an empty View so that a holder is still returned for
            // this type.
            if (headerView == null) {
                View itemView = new View(context);
                holder = new HeaderViewHolder(itemView);
            } else {
                holder = new HeaderViewHolder(headerView);
            }
        } else if (viewType==TYPE_FOOTER) {
            View itemView=inflater.inflate(R.layout.recycler_load_more_layout, parent, false);
            holder=new FooterViewHolder(itemView);
        } else {
            // Post rows are inflated without a parent and use the adapter as their click listener.
            // The clicked position is read back from the tag set in onBindViewHolder.
            View itemView=inflater.inflate(R.layout.item_newschoolfragment_communication, null);
            itemView.setOnClickListener(this);
            holder= new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  final int position) {
        if (holder instanceof ItemViewHolder) {
            int index = position;
            // Without a header, adding 1 here makes the index - 1 lookups below read
            // items.get(position). With a header, position 1 maps to items.get(0).
            if (headerView == null)
                index = index + 1;

            String tag = items.get(index - 1).getTag();
            if (TextUtils.isEmpty(tag)) {
                ((ItemViewHolder) holder).title.setText(items.get(index - 1).getSubject());
            } else {
                // The span covers the leading space, the tag and one following space. For a tag of
                // length 2, str is a space, the tag, three spaces, then the subject, and
                // characters 0 to 3 are coloured (end 4 exclusive). Flag 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE and 34 is SPAN_EXCLUSIVE_INCLUSIVE.
                int tagwidth = tag.length() + 2;
                String str = " " + tag + "   " + items.get(index - 1).getSubject();
                // 设置颜色
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.status_bar_color)), 0, tagwidth, 33);
                style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tagwidth, 34);
                ((SchoolCommunityAdapter.ItemViewHolder) holder).title.setText(style);
            }
            ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, items.get(index - 1).getAvatar(), ((SchoolCommunityAdapter.ItemViewHolder) holder).avatar);
            ((ItemViewHolder) holder).author.setText(items.get(index - 1).getAuthor());
            ((ItemViewHolder) holder).timeReply.setText(items.get(index - 1).getPosttime() + "/" + items.get(index - 1).getThread());
            // With showFooter set and more than three posts, the last post (index equal to
            // items.size()) gets a 60 dp bottom margin and every other post gets 10 dp. Otherwise
            // the margins are not touched.
            if (showFooter && items.size() > 3) {
                if (index == items.size()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).bottomLayout.getLayoutParams();
                    layoutParams.setMargins(0, AppConstants.dpToPx(context, 10.0F), 0, AppConstants.dpToPx(context, 60.0F));
                    ((ItemViewHolder) holder).bottomLayout.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).bottomLayout.getLayoutParams();
                    layoutParams.setMargins(0, AppConstants.dpToPx(context, 10.0F), 0, AppConstants.dpToPx(context, 10.0F));
                    ((ItemViewHolder) holder).bottomLayout.setLayoutParams(layoutParams);
                }
            }
        } else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            // The footer icon's background must be an AnimationDrawable for this cast. It is
            // started only in the loading state and stopped in the complete and failure states.
            loadingAnimation = (AnimationDrawable) ((FooterViewHolder) holder).loadingIcon.getBackground();
            switch(loadState) {
                case STATE_IDLE:
                    footerViewHolder.loadText.setText("上拉加载更多...");
                    footerViewHolder.loadingIcon.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    footerViewHolder.loadText.setText("正在加载更多数据...");
                    footerViewHolder.loadingIcon.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                    break;
                case STATE_COMPLETE:
                    footerViewHolder.loadText.setText("加载完成，没有更多数据了");
                    footerViewHolder.loadingIcon.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    break;
                case 3:
                    footerViewHolder.loadText.setText("加载失败，请稍后再试");
                    footerViewHolder.loadingIcon.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    break;
            }
        }
        // Every holder, header and footer included, is tagged with its adapter position, and
        // onClick casts this tag back to int.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Two extra rows, for header and footer, are counted only when a header view exists.
        // Without one, the count is just the number of posts.
        return headerView == null ? items.size() : (items.size() + 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is an item, so neither the header nor the footer type is
        // produced. With a header and 5 posts the count is 7: position 0 is the header, 6 is the
        // footer and 1 to 5 are items.
        int type = TYPE_ITEM;
        if(headerView != null){
            if (position == 0)
                type = TYPE_HEADER;
            else if(position+1 == getItemCount()){
                type = TYPE_FOOTER;
            }
        }
        return type;
    }

    @Override
    public void onClick(View view) {
        if(itemClickListener != null){
            // The position passed on is the adapter position, so with a header, post i is reported
            // as i + 1.
            itemClickListener.onItemClick(view,(int)view.getTag());
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadText;
        private ImageView loadingIcon;
        public FooterViewHolder(View itemView) {
            super(itemView);
            loadText = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
            loadingIcon = (ImageView) itemView.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CircleImageView avatar;
        TextView author;
        TextView timeReply;
        RelativeLayout bottomLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.school_item_title);
            avatar = (CircleImageView) itemView.findViewById(R.id.school_item_avatar);
            author = (TextView) itemView.findViewById(R.id.school_item_author);
            timeReply = (TextView) itemView.findViewById(R.id.school_item_time_reply);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.school_item_bottom_layout);
        }
    }

    public void setLoadState(int state) {
        this.loadState = state;
        // Rebinds the whole list, not just the footer, so the footer picks up the new state.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
