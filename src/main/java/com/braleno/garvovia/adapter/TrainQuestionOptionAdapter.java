/*
 * Shows training question options through BaseQuickAdapter, writing each TrainQuestionOptionBean's
 * title into the row's option text.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.TrainQuestionOptionBean;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class TrainQuestionOptionAdapter extends BaseQuickAdapter<TrainQuestionOptionBean, BaseViewHolder> {
    private Context context;

    public TrainQuestionOptionAdapter(Context context, @Nullable List<TrainQuestionOptionBean> data) {
        super(R.layout.item_train_question_option, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TrainQuestionOptionBean item) {
        // Only the title is bound; the stored context plays no part in binding.
        helper.setText(R.id.tv_option, item.getTitle());
    }
}
