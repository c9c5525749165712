package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.a.a.e_2;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.TrainQuestionOptionBean;

import java.util.List;

/**
 * Option list for a training question; each row shows only the option title.
 */
public class TrainQuestionOptionAdapter extends com.chad.library.a.a.c_2<TrainQuestionOptionBean, com.chad.library.a.a.e_2> {
    private Context context;

    public TrainQuestionOptionAdapter(Context context, @Nullable List<TrainQuestionOptionBean> data) {
        super(R.layout.item_train_question_option, data);
        this.context = context;
    }

    @Override
    protected void a(e_2 helper, TrainQuestionOptionBean item) {
        helper.a(R.id.tv_option, item.getTitle());
    }
}
