/*
 * Shows selectable account entries in a RecyclerView through BaseQuickAdapter, one row per bean
 * with an avatar, a name and a chosen marker driven by the bean's select flag.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.MajiaInfoBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

public class MajiaSwitchAdapter extends BaseQuickAdapter<MajiaInfoBean, BaseViewHolder> {

    public MajiaSwitchAdapter(@Nullable List<MajiaInfoBean> data) {
        super(R.layout.item_switch_majia, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MajiaInfoBean item) {
        ImageView avatar = helper.getView(R.id.iv_avatar);
        ImageLoader2.load(mContext, item.getAvatar(), avatar);
        helper.setText(R.id.tv_name, item.getUsername());
        // Both branches set the marker and the name color because rows are reused. A row last
        // bound to a selected item would otherwise keep its check mark and highlight color.
        if (item.isSelect()){
            ViewUtils.setViewVisible(helper, R.id.iv_chosen, true);
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.status_bar_color));
        }else {
            ViewUtils.setViewVisible(helper, R.id.iv_chosen, false);
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.gray_989898));
        }
    }
}
