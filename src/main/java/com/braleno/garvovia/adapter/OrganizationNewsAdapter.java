/*
 * Binds organization news entries into item_org_info rows, setting the title and date text and
 * loading the image URL into the row's image view. It uses the base adapter's own mContext, so no
 * Context is passed to the constructor.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.OrganizationNewsInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class OrganizationNewsAdapter extends BaseQuickAdapter<OrganizationNewsInfo, BaseViewHolder> {

    public OrganizationNewsAdapter(@Nullable List<OrganizationNewsInfo> data) {
        super(R.layout.item_org_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganizationNewsInfo item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_date, item.getDate());

        ImageView image = (ImageView) helper.getView(R.id.iv_img);
        // mContext is provided by BaseQuickAdapter, not by this class.
        ImageLoader2.load(mContext,item.getImgUrl(),image);
    }
}
