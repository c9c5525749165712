/*
 * Binds expert entries into a BaseQuickAdapter list. convert fills in each row's title, content,
 * brief, counts, avatar, follow label and check icon. Taps on the follow label and the check icon
 * are registered as child clicks for the adapter's child-click listener to handle. The constructor
 * flags decide whether the checkbox shows and whether the bottom divider is hidden.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class NewExpertAdapter extends BaseQuickAdapter<NewExpertListInfo, BaseViewHolder> {

    /**
     * Holds the same list that is handed to the base adapter.
     */
    public List<NewExpertListInfo> experts;
    private Context context;
    private boolean showCheckbox;                   // 是否显示选择框
    /**
     * Left false by the first two constructors, so their rows keep the divider visible.
     */
    private boolean showDivider;                   // 为true时隐藏底部分割线


    public NewExpertAdapter(Context context, List<NewExpertListInfo> experts) {
        super(R.layout.item_new_expert_list, experts);
        this.context = context;
        this.experts = experts;
        this.showCheckbox = false;
    }

    public NewExpertAdapter(Context context, List<NewExpertListInfo> experts, boolean show) {
        super(R.layout.item_new_expert_list, experts);
        this.context = context;
        this.experts = experts;
        this.showCheckbox = show;
    }

    public NewExpertAdapter(Context context, List<NewExpertListInfo> experts, boolean showCheckbox, boolean showDivider) {
        super(R.layout.item_new_expert_list, experts);
        this.context = context;
        this.experts = experts;
        this.showCheckbox = showCheckbox;
        this.showDivider = showDivider;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewExpertListInfo item) {
        helper.setText(R.id.expert_name, item.getTitle())
                .setText(R.id.expert_title, item.getContent())
                .setText(R.id.expert_description, item.getBrief())
                .setText(R.id.expert_answer, item.getComments() + "个回答\t\t" + item.getViewcounts() + "次偷听")
                .addOnClickListener(R.id.tv_focus_expert)
                .addOnClickListener(R.id.iv_check);
        CircleImageView view = (CircleImageView) helper.getView(R.id.expert_avatar);
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, item.getAvatar(), view);
        // 已关注/关注专家
        if (item.isFollow()) {
            helper.setText(R.id.tv_focus_expert, "已关注")
                    .setTextColor(R.id.tv_focus_expert, context.getResources().getColor(R.color.expert_focus_gray));
        } else {
            helper.setText(R.id.tv_focus_expert, "+关注")
                    .setTextColor(R.id.tv_focus_expert, context.getResources().getColor(R.color.status_bar_color));
        }
        /**
         * 选择框与底部分割线的显示
         */
        ViewUtils.setViewVisible(helper, R.id.iv_check, showCheckbox);
        // Inverted on purpose: showDivider true hides the divider, matching the field comment.
        ViewUtils.setViewVisible(helper, R.id.bottom_divider, !showDivider);
        // The check icon follows the item's isChoose flag whether or not the checkbox is visible.
        if (item.isChoose()) {
            helper.setImageResource(R.id.iv_check, R.mipmap.expert_choose_checked);
        } else {
            helper.setImageResource(R.id.iv_check, R.mipmap.expert_choose_unchecked);
        }
    }


}
