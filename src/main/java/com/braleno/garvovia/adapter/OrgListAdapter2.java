package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;

import java.util.List;

/**
 * Organisation list row (name, address, image) in the same layout as OrgListAdapter; these
 * entries carry no promises, so the promise slots stay hidden.
 */
public class OrgListAdapter2 extends BaseQuickAdapter<EduOrganizationInfo, BaseViewHolder> {

    public OrgListAdapter2(@Nullable List<EduOrganizationInfo> data) {
        super(R.layout.item_new_org_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EduOrganizationInfo item) {
        helper.setText(R.id.tv_org_name, item.getTitle())
                .setText(R.id.tv_org_address, item.getAddress());
        ImageView imageView = helper.getView(R.id.iv_org);
        ImageLoader2.load(mContext, item.getImage(), imageView);
        ViewUtils.setViewVisible(helper, R.id.ll_promise1, false);
        ViewUtils.setViewVisible(helper, R.id.ll_promise2, false);
        ViewUtils.setViewVisible(helper, R.id.ll_promise3, false);
    }
}
