/*
 * Binds a list of chat messages to a ListView. Messages whose author id equals the current user's
 * id get a right-side layout, and all others get a left-side layout. getItemViewType decides the
 * side. getViewTypeCount tells the ListView there are two kinds of row, so it only hands back a
 * recycled view of the same kind. getView then fills the time, text and avatar from the bean at
 * that position.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ShortMessageBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private List<ShortMessageBean> messages;
    private String currentUserId;

    public ChatMessageAdapter(Context context, List<ShortMessageBean> messages, String userId) {
        this.context = context;
        this.messages = messages;
        this.currentUserId = userId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the message's author id with the stored user id: the current user's messages
        // return RIGHT (1) and any other returns LEFT (0). Both values must stay below
        // getViewTypeCount.
        if (messages.get(position).getAuthorid().equals(currentUserId)){
            return MessageType.RIGHT;
        }else{
            return MessageType.LEFT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here RIGHT and LEFT.
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final MessageViewHolder holder;
        // A null view means there is no recycled row, so the layout for this row's side is
        // inflated and its views are cached in a holder stored as the tag. A recycled view already
        // has the matching layout because recycling is done per view type.
        if (view == null){
            View item;
            if (getItemViewType(position) == MessageType.RIGHT){
                item = LayoutInflater.from(context).inflate(R.layout.item_chatting_right, viewGroup, false);
            }else {
                item = LayoutInflater.from(context).inflate(R.layout.item_chatting_left, viewGroup, false);
            }
            holder = new MessageViewHolder();
            holder.time = item.findViewById(R.id.tv_time);
            holder.content = item.findViewById(R.id.tv_content);
            holder.avatar = item.findViewById(R.id.iv_avatar);
            item.setTag(holder);
            view = item;
        }else {
            holder = (MessageViewHolder) view.getTag();
        }
        holder.time.setText(messages.get(position).getDateline());
        holder.content.setText(messages.get(position).getMessage());
        // The default user image is shown while the avatar loads and also if loading fails.
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user,
                R.mipmap.ic_default_user, messages.get(position).getAvatar(), holder.avatar);
        return view;
    }

    interface MessageType{
        int RIGHT = 1;
        int LEFT = 0;
    }

    class MessageViewHolder{
        TextView time;
        TextView content;
        CircleImageView avatar;
    }
}
