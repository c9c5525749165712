/*
 * Binds each CampaignInfo into an item_campaign_list row for a RecyclerView through
 * BaseQuickAdapter, which calls convert once per bound row. Each row gets text fields, a recommend
 * badge, a time label styled by status, and a rounded image. Rows are reused, so every branch sets
 * every property it touches.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class CampaignAdapter extends BaseQuickAdapter<CampaignInfo, BaseViewHolder> {
    /**
     * Used to convert the padding values and to read the dark gray color for the default status
     * style.
     */
    private Context context;

    public CampaignAdapter(List<CampaignInfo> data, Context context) {
        super(R.layout.item_campaign_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CampaignInfo item) {
        // Counts are joined to "" so they reach setText as strings; an int would be read as a
        // string resource id.
        helper.setText(R.id.tv_campaign_title, item.getTitle())
                .setText(R.id.tv_campaign_time, item.getStatusDes())
                .setText(R.id.tv_view_count, "" + item.getViewCount())
                .setText(R.id.tv_join_count, "" + item.getJoinCount())
                .setText(R.id.tv_price, item.getPrice())
                .setText(R.id.tv_online_offline, item.getOnline());
        // Both branches set the badge so a reused row never keeps the previous item's visibility.
        if (item.isRecommend()) {
            ViewUtils.setViewVisible(helper, R.id.iv_recommend, true);
        } else {
            ViewUtils.setViewVisible(helper, R.id.iv_recommend, false);
        }
        int dp5 = ScreenUtil.dipToPx(context, 5);
        int dp10 = ScreenUtil.dipToPx(context, 10);
        TextView textView = helper.getView(R.id.tv_campaign_time);
        // Status 1 and 2 get a pill background with padding and white text. Any other value clears
        // the background and padding, so a recycled pill row falls back to plain text.
        switch (item.getStatus()) {
            case 1:
                textView.setBackgroundResource(R.drawable.corner_bg_campaign_green);
                textView.setPadding(dp10, dp5, dp10, dp5);
                textView.setTextColor(Color.WHITE);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.corner_bg_campaign_gray);
                textView.setPadding(dp10, dp5, dp10, dp5);
                textView.setTextColor(Color.WHITE);
                break;
            default:
                textView.setBackgroundResource(0);
                textView.setPadding(0, 0, 0, 0);
                textView.setTextColor(context.getResources().getColor(R.color.campaign_dark_gray));
                break;
        }

        ImageView img = helper.getView(R.id.iv_img);
        // The -1 and 5 arguments are passed through to ImageLoader2 unchanged.
        ImageLoader2.loadRounded(context, -1, 5, item.getImg(), img);
    }
}
