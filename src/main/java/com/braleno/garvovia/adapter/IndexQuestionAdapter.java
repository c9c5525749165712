/*
 * Renders one expert-question card: trimmed question text, expert name and brief joined with " |
 * ", view count and a circular avatar with a default user icon. convert also sets the watch
 * badge's icon, text, colour and background from three item fields: ispay, cid and isfree.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class IndexQuestionAdapter extends BaseQuickAdapter<ExpertQuestionInfo, BaseViewHolder> {

    private Context mContext;
    private boolean showBottom = true;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_EXTRA = 1;

    public IndexQuestionAdapter(Context context, @Nullable List<ExpertQuestionInfo> data) {
        super(R.layout.item_index_question, data);
        mContext = context;
    }

    public IndexQuestionAdapter(Context context, @Nullable List<ExpertQuestionInfo> data, boolean showBottom) {
        super(R.layout.item_index_question, data);
        mContext = context;
        this.showBottom = showBottom;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExpertQuestionInfo item) {
        // getMessage() must be non-null because it is trimmed.
        helper.setText(R.id.question, item.getMessage().trim())
                .setText(R.id.expert_name_and_des, item.getExpert() + " | " + item.getBrief())
                .setText(R.id.seen_count, item.getViewcount());

        RelativeLayout relativeLayout = (RelativeLayout) helper.getView(R.id.ll_bottom);

        // TextUtils.isEmpty treats null and "" alike, so the bottom bar is hidden when there is no
        // view count. Both states are set because holders are reused.
        if(TextUtils.isEmpty(item.getViewcount())){
            relativeLayout.setVisibility(View.GONE);
        }else{
            relativeLayout.setVisibility(View.VISIBLE);
        }

        ImageView imageView = helper.getView(R.id.iv_avatar);

        ImageLoader2.loadCircular(mContext, R.mipmap.ic_default_user, item.getAvatar(), imageView);
        TextView watchText = helper.getView(R.id.watch_text);
        // ispay is parsed to an int, so it must be a numeric string. A value of 0 leads to the
        // free or charge badge; any other number leads to the watched badge with blue text on
        // white.
        if (Integer.valueOf(item.getIspay()) == 0) {
            // When ispay is 0, cid "68" always gets the free badge, whatever isfree says.
            if ("68".equals(item.getCid())) {
                // Bounds must be set before setCompoundDrawables, or the icon draws nothing.
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.index_question_free);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                watchText.setCompoundDrawables(drawable, null, null, null);
                helper.setText(R.id.watch_text, mContext.getResources().getString(R.string.index_question_free))
                        .setTextColor(R.id.watch_text, mContext.getResources().getColor(R.color.white))
                        .setBackgroundRes(R.id.watch_text, R.drawable.round_corner_bg_blue);
            } else {
                // For other categories, only isfree "1" gives the free badge (blue background).
                // Every other value, including null, gives the charge badge (green background).
                if ("1".equals(item.getIsfree())) {
                    //免费
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.index_question_free);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    watchText.setCompoundDrawables(drawable, null, null, null);
                    helper.setText(R.id.watch_text, mContext.getResources().getString(R.string.index_question_free))
                            .setTextColor(R.id.watch_text, mContext.getResources().getColor(R.color.white))
                            .setBackgroundRes(R.id.watch_text, R.drawable.round_corner_bg_blue);
                } else {
                    //付费
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.index_question_charge);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    watchText.setCompoundDrawables(drawable, null, null, null);
                    helper.setText(R.id.watch_text, mContext.getResources().getString(R.string.index_question_charge))
                            .setTextColor(R.id.watch_text, mContext.getResources().getColor(R.color.white))
                            .setBackgroundRes(R.id.watch_text, R.drawable.round_corner_bg_green);
                }
            }

        } else {
            //已观看
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.index_question_watched);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            watchText.setCompoundDrawables(drawable, null, null, null);
            helper.setText(R.id.watch_text, mContext.getResources().getString(R.string.index_question_watched))
                    .setTextColor(R.id.watch_text, mContext.getResources().getColor(R.color.blue_index))
                    .setBackgroundRes(R.id.watch_text, R.drawable.round_corner_bg_white);
        }
    }

}
