/*
 * Binds navigation entries into quick-adapter cells showing a title, an optional custom text
 * colour and a logo image. Each cell's nav layout is forced to full width with wrapped height.
 */
package com.braleno.garvovia.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewsNavInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class SchoolNavAdapter extends BaseQuickAdapter<NewsNavInfo,BaseViewHolder> {
    public SchoolNavAdapter(List<NewsNavInfo> data) {
        super(R.layout.item_school_nav, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsNavInfo item) {
        // The colour is applied only when non-empty. It must be a format Color.parseColor accepts,
        // such as #RRGGBB, or that call throws IllegalArgumentException.
        if(!TextUtils.isEmpty(item.getColor()))
            helper.setTextColor(R.id.tv_nav_name,Color.parseColor(item.getColor()));

        helper.setText(R.id.tv_nav_name,item.getTitle());

        ImageView imageView = helper.getView(R.id.iv_nav_logo);
        // mContext is the context held by BaseQuickAdapter.
        ImageLoader2.load(mContext,item.getImage(),imageView);

        LinearLayout linearLayout = helper.getView(R.id.nav_layout);
        // Every bind sets full-width, wrap-content parameters on the nav layout, replacing the
        // ones it was inflated with.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
