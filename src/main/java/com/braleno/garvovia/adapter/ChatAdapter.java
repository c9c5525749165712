/*
 * Shows live chat messages in a RecyclerView, one row per StreamChatInfo. onCreateViewHolder and
 * onBindViewHolder only forward to createHolder and bindViewHolder, which inflate the row and fill
 * in the sender name and text.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.StreamChatInfo;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<StreamChatInfo> messages;

    public ChatAdapter(Context context, List<StreamChatInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place that creates holders for this
        // adapter.
        bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // messages must not be null, since its size is read with no check.
        return messages.size();
    }

    public ChatViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params come from the
        // RecyclerView without attaching it twice.
        return new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_portrait_chat, parent, false));
    }

    public void bindViewHolder(ChatViewHolder holder, int position) {
        // The sender name is followed by a colon, so a name "Li" shows as "Li:" before the
        // content.
        holder.nameView.setText(messages.get(position).getName() + ":");
        holder.contentView.setText(messages.get(position).getContent());
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView contentView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
