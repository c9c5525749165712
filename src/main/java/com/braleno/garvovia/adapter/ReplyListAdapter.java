/*
 * Binds the rows of a reply list: each row gets the subject, the avatar with a default-user
 * placeholder, the author, the date and the reply count from one ReplyInfo.Success_response item.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ReplyInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

/**
 * @Description: 回复列表adapter
 */
public class ReplyListAdapter extends BaseListAdapter<ReplyInfo.Success_response> {

    public ReplyListAdapter(Context context, List<ReplyInfo.Success_response> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or reuses the row view, and its tag is expected to hold the
        // ItemViewHolder to fill.
        View view = super.getView(position, convertView, parent);
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // A view with no holder tag, or a null item at this position, is returned as it came from
        // the superclass, without binding.
        if (holder != null) {
            ReplyInfo.Success_response success_response = items.get(position);
            if (success_response != null) {
                bindReplyItem(holder, success_response);
            }
        }
        return view;
    }

    protected void bindReplyItem(ItemViewHolder holder, ReplyInfo.Success_response success_response) {
        holder.title.setText(success_response.getSubject());
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, success_response.getAvatar(), holder.avatar);
        holder.author.setText(success_response.getAuthor());
        holder.date.setText(success_response.getDateline());
        holder.replies.setText(success_response.getReplies());
    }
}
