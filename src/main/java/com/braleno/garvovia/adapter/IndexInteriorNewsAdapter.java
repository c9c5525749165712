/*
 * Fills a list row for each interior news response: message, avatar, sender name and date. The
 * base ListBaseAdapter.getView supplies the row and the ViewHolder kept in its tag, and
 * bindViewHolder copies the item's fields into that holder.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.garvovia.entity.InteriorNewsInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class IndexInteriorNewsAdapter extends ListBaseAdapter<InteriorNewsInfo.Success_response> {

    public IndexInteriorNewsAdapter(Context context, List<InteriorNewsInfo.Success_response> dataList) {
        super(context, dataList);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row comes from the base adapter. If it has no holder tag, or the item at this
        // position is null, the row is returned unbound.
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            InteriorNewsInfo.Success_response responseItem = mList.get(position);
            if (responseItem != null) {
                bindViewHolder(holder, responseItem);
            }
        }

        return convertView;
    }


    /**
     * Protected, so a subclass can change how fields map to views while keeping the null checks in
     * getView.
     */
    protected void bindViewHolder(ViewHolder holder, InteriorNewsInfo.Success_response responseItem) {
        holder.messageView.setText(responseItem.getMessage());
        ImageLoader2.load(mContext, responseItem.getAvatar(), holder.avatarView);
        holder.nameView.setText(responseItem.getFusername());
        holder.dateView.setText(responseItem.getDateline());
    }
}
