/*
 * Shows community posts as rows with an optionally tagged title, an author avatar, the author name
 * and a post-time/thread line. Row clicks are routed through the adapter itself. Each item view
 * gets the adapter as its click listener once, at creation, and each bind stores the row position
 * in the view's tag. onClick then hands that position to the listener set with
 * setOnItemClickListener.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;

public class SchoolCommunityAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    public ArrayList<NewSchoolBaseInfoBeans> items;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;

    public SchoolCommunityAdapter2(Context context, ArrayList<NewSchoolBaseInfoBeans> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_newschoolfragment_communication, parent, false);
        // Registered once per created view; the position it reports comes from the tag set in
        // onBindViewHolder, so a recycled view reports the row it currently shows.
        view.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder = new SchoolViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        /**
         * 标签单独处理
         */
        String tag = items.get(position).getTag();
        if(TextUtils.isEmpty(tag)){
            ((SchoolViewHolder)holder).title.setText(items.get(position).getSubject());
        }else {
            // The coloured block covers the leading space, the tag and one following space. For
            // example, tag "Hot" gives titleLength 5, so in " Hot   subject" indices 0 to 4 are
            // styled and the remaining two spaces stay plain as a gap.
            int titleLength = tag.length()+2; //背景色覆盖标签及前后各一个空格
            String result = " " + tag + "   " + items.get(position).getSubject();
            SpannableStringBuilder style = new SpannableStringBuilder(result);
            style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.status_bar_color)),0
                    , titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //设置指定位置textview的背景颜色
            // White text over the same range keeps the tag readable on the status-bar-colour
            // background.
            style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            ((SchoolViewHolder)holder).title.setText(style);
        }

        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, items.get(position).getAvatar(), ((SchoolViewHolder)holder).avatar);
        ((SchoolViewHolder)holder).author.setText(items.get(position).getAuthor());
        ((SchoolViewHolder)holder).time.setText(items.get(position).getPosttime() + "/" + items.get(position).getThread());
        
		// Stored as an Integer; onClick unboxes it with an (int) cast.
		holder.itemView.setTag(position);
    }

    // 返回Item总条数
    @Override
    public int getItemCount() {
        return items.size();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // 注意这里使用getTag方法获取数据
        if (clickListener != null) {
            // With no listener set, clicks are ignored; the reported position is the one saved at
            // the last bind.
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }

    // 提供设置点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Holds the four views looked up from item_newschoolfragment_communication once, so binding
     * needs no repeated findViewById calls.
     */
    public static class SchoolViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CircleImageView avatar;
        TextView author;
        TextView time;

        public SchoolViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.school_item_title);
            avatar = (CircleImageView) view.findViewById(R.id.school_item_avatar);
            author = (TextView) view.findViewById(R.id.school_item_author);
            time = (TextView) view.findViewById(R.id.school_item_time_reply);
        }
    }
}
