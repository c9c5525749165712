/*
 * Quick adapter that binds each ExpertQuestionInfo into the question item layout: question text,
 * expert name with brief, avatar, and a bottom button. The button's wording, background and
 * counter depend on the ispay, cid and isfree values. The list passed in is handed to the base
 * adapter and also kept as expertQuestions. A constructor flag hides the divider under each row.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

public class ExpertQuestionAdapter extends BaseQuickAdapter<ExpertQuestionInfo, BaseViewHolder> {

    public List<ExpertQuestionInfo> expertQuestions;
    private Context context;
    private boolean hideDivider = false;

    public ExpertQuestionAdapter(Context context, List<ExpertQuestionInfo> datas) {
        super(R.layout.item_expert_question, datas);
        expertQuestions = datas;
        this.context = context;
    }

    public ExpertQuestionAdapter(Context context, List<ExpertQuestionInfo> datas, boolean hideDivider) {
        super(R.layout.item_expert_question, datas);
        expertQuestions = datas;
        this.context = context;
        this.hideDivider = hideDivider;
    }

    @Override
    protected void convert(final BaseViewHolder helper, ExpertQuestionInfo item) {
        helper.setText(R.id.question, item.getMessage().trim())
                .setText(R.id.expert_name_and_des, item.getExpert() + " | " + item.getBrief());

        ImageView imageView = helper.getView(R.id.avatar);
        ImageLoader2.loadWithPlaceholderAndError(context , R.mipmap.ic_default_user,R.mipmap.ic_default_user,item.getAvatar(),imageView);
        // Registers the avatar as a child-click target, so taps on it are reported through the
        // base adapter's child click listener rather than as a row click.
        helper.addOnClickListener(R.id.avatar);

        // Flags are compared constant-first, so a null value just falls to the else branch. When
        // ispay is "0", cid "68" is checked before isfree, so a cid 68 item with isfree "1" still
        // gets the blue style and view count. Only other free items show green with the rest time
        // in place of the count.
        if ("0".equals(item.getIspay())) {
            if ("68".equals(item.getCid())) {
                // Every branch sets all four properties, because rows are recycled and would
                // otherwise keep the previous item's style.
                helper.setText(R.id.watch_text, context.getResources().getString(R.string.limit_free_to_watch))
                        .setBackgroundRes(R.id.watch_layout, R.mipmap.see_answer_bg_blue)
                        .setText(R.id.seen_count, item.getViewcount() + "人偷看过")
                        .setTextColor(R.id.seen_count, context.getResources().getColor(R.color.new_expert_question_text));
            } else if ("1".equals(item.getIsfree())) { //可以免费查看
                helper.setText(R.id.watch_text, context.getResources().getString(R.string.limit_free_to_watch))
                        .setBackgroundRes(R.id.watch_layout, R.mipmap.see_answer_bg_green)
                        .setText(R.id.seen_count, item.getResttime())
                        .setTextColor(R.id.seen_count, context.getResources().getColor(R.color.limit_time_free_green));
            } else {//不可以免费查看
                helper.setText(R.id.watch_text, context.getResources().getString(R.string.two_spring_to_see))
                        .setBackgroundRes(R.id.watch_layout, R.mipmap.see_answer_bg_blue)
                        .setText(R.id.seen_count, item.getViewcount() + "人偷看过")
                        .setTextColor(R.id.seen_count, context.getResources().getColor(R.color.new_expert_question_text));
            }
        } else {
            helper.setText(R.id.watch_text, context.getResources().getString(R.string.click_to_see_answer))
                    .setBackgroundRes(R.id.watch_layout, R.mipmap.see_answer_bg_blue)
                    .setText(R.id.seen_count, item.getViewcount() + "人偷看过")
                    .setTextColor(R.id.seen_count, context.getResources().getColor(R.color.new_expert_question_text));
        }

        // Set in both directions for the same recycling reason.
        if(hideDivider){
            ViewUtils.setViewVisible(helper,R.id.divider,false);
        }else{
            ViewUtils.setViewVisible(helper,R.id.divider,true);
        }

    }
}
