/*
 * Binds thread summaries to rows: title, author and description text, a circular avatar, and an
 * essence tag shown only for essence threads.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ThreadInfoBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class NewThreadAdapter extends BaseQuickAdapter<ThreadInfoBean, BaseViewHolder> {

    public NewThreadAdapter(@Nullable List<ThreadInfoBean> data) {
        super(R.layout.item_new_thread_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThreadInfoBean item) {
        // Each setText returns the holder, so the three calls chain in one statement.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_author, item.getAuthor())
                .setText(R.id.tv_description, item.getDescription());
        ImageView avatar = helper.getView(R.id.iv_avatar);
        ImageLoader2.loadCircular(mContext, -1, item.getAvatar(), avatar);
        // Set on every bind so that a recycled row loses the tag when the new thread is not an
        // essence thread.
        helper.setVisible(R.id.tv_essence, item.isEssence());
    }
}
