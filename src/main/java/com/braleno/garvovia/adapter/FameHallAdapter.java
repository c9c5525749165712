/*
 * Binds each FameHallInfo to an item_fame_hall row through the BaseQuickAdapter helper. It sets
 * the name, brief, article and fan texts, loads a circular avatar and a medal image with
 * ImageLoader2, and styles the follow button from the item's follow flag. Taps on the follow
 * button are registered as child clicks, so they go to the adapter's child-click listener and are
 * not handled here. The button only changes look when the row is bound again.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.FameHallInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class FameHallAdapter extends BaseQuickAdapter<FameHallInfo,BaseViewHolder> {

    private Context context;

    public FameHallAdapter(Context context, @Nullable List<FameHallInfo> data) {
        super(R.layout.item_fame_hall, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FameHallInfo item) {
        // The chained calls all target the same row helper, so each text view is filled from the
        // matching FameHallInfo getter in one pass.
        helper.setText(R.id.tv_name,item.getName())
                .setText(R.id.tv_brief,item.getBrief())
                .setText(R.id.tv_article,item.getArticle())
                .setText(R.id.tv_fans,item.getFans())
                .addOnClickListener(R.id.tv_focus);
        //关注状态
        setFollowState((TextView) helper.getView(R.id.tv_focus), item.getIsFollow());
        ImageLoader2.loadCircular(context,-1,item.getAvatar(),(ImageView)helper.getView(R.id.iv_avatar));
        ImageLoader2.load(context, item.getMedal(),(ImageView)helper.getView(R.id.iv_medal));
    }

    /**
     * 设置关注状态
     */
    public void setFollowState(TextView tv_state, int isFollow){
        // A null view is ignored, so callers can pass the result of a lookup that found nothing
        // without a crash.
        if (tv_state != null){
            //关注状态 0未关注，其他为已关注
            if (isFollow == 0){
                tv_state.setText("+ 关注");
                tv_state.setTextColor(context.getResources().getColor(R.color.blue_index));
                tv_state.setBackgroundResource(R.drawable.new_corner_4_bg_blue_border);
            }else {
                tv_state.setText("已关注");
                tv_state.setTextColor(context.getResources().getColor(R.color.white));
                tv_state.setBackgroundResource(R.drawable.new_corner_4_bg_gray);
            }
        }
    }
}
