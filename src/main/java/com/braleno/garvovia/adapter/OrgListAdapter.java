/*
 * Binds organisation entries into quick-adapter rows: name and address text, a header image, and
 * up to three promise badges. The number of promises decides how many badge layouts show, and each
 * shown badge takes its text and icon in list order. The address text moves to the bottom when
 * there are no promises and to the vertical centre otherwise.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewOrgListBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

public class OrgListAdapter extends BaseQuickAdapter<NewOrgListBean, BaseViewHolder> {
    /**
     * Context used for every image load in convert.
     */
    private Context context;
    private List<NewOrgListBean> orgList;

    public OrgListAdapter(Context context, @Nullable List<NewOrgListBean> data) {
        super(R.layout.item_new_org_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewOrgListBean item) {
        // Title and address are set before the branch, so they appear for every promise count.
        helper.setText(R.id.tv_org_name,item.getTitle())
                .setText(R.id.tv_org_address,item.getAddress());
        ImageView headerView = helper.getView(R.id.iv_org);
        ImageLoader2.load(context,item.getImage(),headerView);
        // getPromises() must return a non-null list, because size() is called on it first. Only
        // sizes 0 to 3 are handled. With four or more promises nothing below runs, so badge
        // visibility, texts and address gravity stay as they were.
        if(item.getPromises().size() == 0){
            ViewUtils.setViewVisible(helper, R.id.ll_promise3, false);
            ViewUtils.setViewVisible(helper, R.id.ll_promise2, false);
            ViewUtils.setViewVisible(helper, R.id.ll_promise1, false);
            ((TextView)helper.getView(R.id.tv_org_address)).setGravity(Gravity.BOTTOM);
        }else if (item.getPromises().size() == 1){
            ViewUtils.setViewVisible(helper, R.id.ll_promise3, false);
            ViewUtils.setViewVisible(helper, R.id.ll_promise2, false);
            // One promise: only the first badge shows, filled from element 0.
            ViewUtils.setViewVisible(helper, R.id.ll_promise1, true);
            ImageView preIcon1 = helper.getView(R.id.iv_promise1);
            helper.setText(R.id.tv_promise1,item.getPromises().get(0).getText());
            ImageLoader2.load(context,item.getPromises().get(0).getIcon(),preIcon1);
            ((TextView)helper.getView(R.id.tv_org_address)).setGravity(Gravity.CENTER_VERTICAL);
        }else if (item.getPromises().size() == 2){
            // Two promises: the first and second badges show, filled from elements 0 and 1, and
            // the third stays hidden.
            ViewUtils.setViewVisible(helper, R.id.ll_promise3, false);
            ViewUtils.setViewVisible(helper, R.id.ll_promise2, true);
            ViewUtils.setViewVisible(helper, R.id.ll_promise1, true);
            ImageView preIcon1 = helper.getView(R.id.iv_promise1);
            helper.setText(R.id.tv_promise1,item.getPromises().get(0).getText());
            ImageLoader2.load(context,item.getPromises().get(0).getIcon(),preIcon1);
            ImageView preIcon2 = helper.getView(R.id.iv_promise2);
            helper.setText(R.id.tv_promise2,item.getPromises().get(1).getText());
            ImageLoader2.load(context,item.getPromises().get(1).getIcon(),preIcon2);
            ((TextView)helper.getView(R.id.tv_org_address)).setGravity(Gravity.CENTER_VERTICAL);
        }else if (item.getPromises().size() == 3){
            // Three promises: all three badges show, with element i feeding badge i + 1.
            ViewUtils.setViewVisible(helper, R.id.ll_promise3, true);
            ViewUtils.setViewVisible(helper, R.id.ll_promise2, true);
            ViewUtils.setViewVisible(helper, R.id.ll_promise1, true);
            ImageView preIcon1 = helper.getView(R.id.iv_promise1);
            helper.setText(R.id.tv_promise1,item.getPromises().get(0).getText());
            ImageLoader2.load(context,item.getPromises().get(0).getIcon(),preIcon1);
            ImageView preIcon2 = helper.getView(R.id.iv_promise2);
            helper.setText(R.id.tv_promise2,item.getPromises().get(1).getText());
            ImageLoader2.load(context,item.getPromises().get(1).getIcon(),preIcon2);
            ImageView preIcon3 = helper.getView(R.id.iv_promise3);
            helper.setText(R.id.tv_promise3,item.getPromises().get(2).getText());
            ImageLoader2.load(context,item.getPromises().get(2).getIcon(),preIcon3);
            ((TextView)helper.getView(R.id.tv_org_address)).setGravity(Gravity.CENTER_VERTICAL);
        }

    }
}
