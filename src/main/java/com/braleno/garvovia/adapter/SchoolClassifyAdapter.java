/*
 * Renders grade classification chips through BaseQuickAdapter and marks each selected one with a
 * tick prefix, blue text and a selected background.
 */
package com.braleno.garvovia.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.SchoolGradeClassifyInfo;

import java.util.List;

public class SchoolClassifyAdapter extends BaseQuickAdapter<SchoolGradeClassifyInfo.GradeClassifyInfo, BaseViewHolder> {

    /**
     * The same list reference as the data passed to the superclass.
     */
    private List<SchoolGradeClassifyInfo.GradeClassifyInfo> classifies;

    public SchoolClassifyAdapter(List<SchoolGradeClassifyInfo.GradeClassifyInfo> data) {
        super(R.layout.item_school_list_classify, data);
        this.classifies = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, SchoolGradeClassifyInfo.GradeClassifyInfo item) {
        // Both branches set the colour, text and background together, so a recycled chip never
        // keeps the look of its previous state; for example, a selected category "Math" shows as
        // "√ Math".
        if(item.isSelect()) {
            helper.setTextColor(R.id.tv_school_classify, mContext.getResources().getColor(R.color.blue_index)).setText(R.id.tv_school_classify, "√ " + item.getCategory())
                    .setBackgroundRes(R.id.tv_school_classify, R.drawable.corner_bg_school_classify_select);
        } else {
            helper.setTextColor(R.id.tv_school_classify, Color.parseColor("#232326")).setText(R.id.tv_school_classify, item.getCategory())
                    .setBackgroundRes(R.id.tv_school_classify, R.drawable.corner_bg_gray_school_list);
        }
    }
}
