/*
 * Binds group entries into item_qq_group rows: a circular icon loaded with the Context given at
 * construction, and the group nickname. The join button is registered as a child click target, so
 * the owning screen handles those taps through the base adapter's item-child click listener.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.QQGroupListInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class QqGroupAdapter extends BaseQuickAdapter<QQGroupListInfo, BaseViewHolder> {
    private Context context;

    public QqGroupAdapter(Context context, @Nullable List<QQGroupListInfo> data) {
        super(R.layout.item_qq_group, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, QQGroupListInfo item) {

        ImageView avatar = (ImageView) helper.getView(R.id.iv_qq_group_avatar);
        ImageLoader2.loadCircular(context, -1, item.getIcon(), avatar);
        // addOnClickListener only registers the view id. The tap reaches whatever item-child click
        // listener the caller has set on this adapter.
        helper.setText(R.id.tv_qq_group_name, item.getNickname())
                .addOnClickListener(R.id.tv_join_qqgroup);
    }
}
