/*
 * Lists users of a live replay, each row showing an avatar and a username, and forwards row taps
 * to an optional OnItemClickListener. The adapter itself is the click handler for every row.
 * bindViewHolder stores the row's position in the view tag, and onClick reads that tag back, so
 * taps report the position last bound to the view that was tapped.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.LiveReplayUsersInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class LiveUsersAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private List<LiveReplayUsersInfo> users;
    private OnItemClickListener listener;

    public LiveUsersAdapter(Context context, List<LiveReplayUsersInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LiveUserViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public LiveUserViewHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_replay_users, parent ,false);
        // The listener is attached once per created view, not on every bind. Recycled views keep
        // it and only their tag changes.
        view.setOnClickListener(this);
        return new LiveUserViewHolder(view);
    }

    public void bindViewHolder(LiveUserViewHolder holder, int position) {
        ImageLoader2.load(context, users.get(position).getAvatar(), holder.avatarView);
        holder.nameView.setText(users.get(position).getUsername());
        // The tag is boxed as an Integer, which is what onClick casts back.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are silently ignored.
        if (listener != null){
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    class LiveUserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        public LiveUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
