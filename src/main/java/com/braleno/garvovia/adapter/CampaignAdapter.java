package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.a.a.e_2;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

/**
 * Campaign list rows bound from CampaignInfo into item_campaign_list.
 */
public class CampaignAdapter extends com.chad.library.a.a.c_2<CampaignInfo, com.chad.library.a.a.e_2> {
    private Context context;

    public CampaignAdapter(List<CampaignInfo> data, Context context) {
        super(R.layout.item_campaign_list, data);
        this.context = context;
    }

    @Override
    protected void a(e_2 helper, CampaignInfo item) {
        // The view and join counts are concatenated with "" so that text, not a number, is passed
        // for those fields.
        helper.a(R.id.tv_campaign_title, item.getTitle())
                .a(R.id.tv_campaign_time, item.getStatusDes())
                .a(R.id.tv_view_count, "" + item.getViewCount())
                .a(R.id.tv_join_count, "" + item.getJoinCount())
                .a(R.id.tv_price, item.getPrice())
                .a(R.id.tv_online_offline, item.getOnline());
        // Visibility is set in both branches because rows are recycled.
        if (item.isRecommend()) {
            ViewUtils.setViewVisible(helper, R.id.iv_recommend, true);
        } else {
            ViewUtils.setViewVisible(helper, R.id.iv_recommend, false);
        }
        int dp5 = ScreenUtil.dipToPx(context, 5);
        int dp10 = ScreenUtil.dipToPx(context, 10);
        TextView textView = helper.e(R.id.tv_campaign_time);
        // Status 1 and 2 get a padded coloured background with white text. Any other status resets
        // background, padding and colour, because a recycled row may still carry the style of an
        // earlier status.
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

        ImageView img = helper.e(R.id.iv_img);
        ImageLoader2.loadRounded(context, -1, 5, item.getImg(), img);
    }
}
