/*
 * Renders school rows through BaseQuickAdapter with a logo, a name, an optional area, a popularity
 * count and a follow button whose look depends on the follow status. Taps on that button are
 * reported as child clicks of the adapter.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.School;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ViewUtils;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class SchoolListAdapter extends BaseQuickAdapter<School, BaseViewHolder> {
    private List<School> schools;
    private Context context;

    public SchoolListAdapter(List<School> data, Context context) {
        super(R.layout.item_school_list, data);
        this.schools = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, School item) {
        CircleImageView iv = helper.getView(R.id.iv_school_logo);
        ImageLoader2.load(context, item.getIcon(), iv);
        // The popularity text is the label "人气:" followed by the count; for example, 120 gives
        // "人气:120".
        helper.setText(R.id.tv_school_name, item.getSchoolName())
                .setText(R.id.tv_school_area, item.getArea())
                .setText(R.id.tv_school_follow_num, "人气:" + item.getFollow_num());

        // An empty or null area hides its view. Visibility is set in both branches, so a recycled
        // row shows the area again when it exists.
        if (TextUtils.isEmpty(item.getArea())) {
            ViewUtils.setViewVisible(helper, R.id.tv_school_area, false);
        } else {
            ViewUtils.setViewVisible(helper, R.id.tv_school_area, true);
        }

        TextView school_focus = helper.getView(R.id.tv_school_focus);
        int topAndBottom = ScreenUtil.dip2px(context, 2);
        int left = ScreenUtil.dip2px(context, 5);
        // Only follow_status 1 shows the followed style; every other value shows the follow
        // button.
        if (item.getFollow_status() == 1) {
            //已经关注了
            school_focus.setText("- 已关注");
            school_focus.setBackgroundResource(R.drawable.corner_bg_gray_school_list);
            school_focus.setTextColor(context.getResources().getColor(R.color.school_list_text_gray));
            // Padding is applied after the background, because setBackgroundResource can replace
            // the view's padding with the drawable's own.
            school_focus.setPadding(left, topAndBottom, left, topAndBottom);
        } else {
            helper.setText(R.id.tv_school_focus, "+ 关注");
            school_focus.setBackgroundResource(R.drawable.corners_bg);
            school_focus.setTextColor(context.getResources().getColor(R.color.white));
            school_focus.setPadding(left, topAndBottom, left, topAndBottom);
        }
        // Registers the button for BaseQuickAdapter's child-click callback.
        helper.addOnClickListener(R.id.tv_school_focus);
    }
}
