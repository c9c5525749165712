/*
 * Binds question tags into item_question_tag rows. Followed tags get a blue label and a focused
 * icon drawn to the right of the text. Unfollowed tags get a gray label and an unfocus icon,
 * except the entry labelled "更多", which gets text and color but no icon.
 */
package com.braleno.garvovia.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.QuestionTagInfo;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;

public class QuestionTagAdapter extends BaseQuickAdapter<QuestionTagInfo, BaseViewHolder> {

    public QuestionTagAdapter(@Nullable List<QuestionTagInfo> data) {
        super(R.layout.item_question_tag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionTagInfo item) {

        TextView view = (TextView) helper.getView(R.id.tv_question_tag);
        if (item.isFollow()) {
            //关注
            helper.setText(R.id.tv_question_tag, item.getLabel())
                    .setTextColor(R.id.tv_question_tag, mContext.getResources().getColor(R.color.blue_index));
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.question_tag_focused);
            // setCompoundDrawables needs explicit bounds. The drawable's minimum width and height
            // are used, so the icon keeps its natural size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(null, null, drawable, null);
            // A 3 dp gap is converted to pixels for the current screen density.
            view.setCompoundDrawablePadding(ScreenUtil.dipToPx(mContext, 3));
        } else {
            //未关注
            helper.setText(R.id.tv_question_tag, item.getLabel())
                    .setTextColor(R.id.tv_question_tag, mContext.getResources().getColor(R.color.question_tag_normal_gray));
            // For the "更多" entry no drawable is set in this branch, and the text is set again.
            if ("更多".equals(item.getLabel())) {
                helper.setText(R.id.tv_question_tag, item.getLabel());
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.question_tag_unfocus);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setCompoundDrawables(null, null, drawable, null);
                view.setCompoundDrawablePadding(ScreenUtil.dipToPx(mContext, 3));
            }
        }
    }
}
