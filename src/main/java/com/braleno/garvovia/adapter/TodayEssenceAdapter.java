/*
 * Shows today's essence posts through BaseQuickAdapter in one of two row styles, chosen once at
 * construction for every row. Each style binds the title, detail, read and reply counts. The
 * detail style also shows board, author, time and a circular avatar, and the two styles differ in
 * the detail text's top margin.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.TodayEssenceBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class TodayEssenceAdapter extends BaseQuickAdapter<TodayEssenceBean, BaseViewHolder> {
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_DETAIL = 2;
    /**
     * Any value other than TYPE_SIMPLE is drawn with the detail style.
     */
    private int viewType = TYPE_SIMPLE;

    public TodayEssenceAdapter(int viewType, @Nullable List<TodayEssenceBean> data) {
        super(R.layout.item_news_list, data);
        this.viewType = viewType;
    }

    @Override
    protected void convert(BaseViewHolder helper, TodayEssenceBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_detail, item.getDetail())
                .setText(R.id.tv_read, item.getReadNum())
                .setText(R.id.tv_reply, item.getReplyNum());

        TextView tvBoard = helper.getView(R.id.tv_board);
        LinearLayout llAuthorInfo = helper.getView(R.id.ll_author_info);
        TextView tvDetail = helper.getView(R.id.tv_detail);
        if (viewType == TYPE_SIMPLE) {
            tvBoard.setVisibility(View.GONE);
            llAuthorInfo.setVisibility(View.GONE);
            // Changes the view's existing LinearLayout params in place; the cast requires
            // tv_detail to sit in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDetail
                    .getLayoutParams();
            // The simple style uses an 11 dip top gap, while the detail style uses 8, both
            // converted through ScreenUtil.
            layoutParams.setMargins(0, ScreenUtil.dipToPx(mContext, 11), 0, 0);
        } else {
            tvBoard.setVisibility(View.VISIBLE);
            llAuthorInfo.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDetail
                    .getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.dipToPx(mContext, 8), 0, 0);
            helper.setText(R.id.tv_board, item.getBoard())
                    .setText(R.id.tv_author, item.getAuthor())
                    .setText(R.id.tv_time, item.getTime());
            ImageView ivAvatar = helper.getView(R.id.iv_avatar);
            // The -1 argument is passed through to ImageLoader2 unchanged.
            ImageLoader2.loadCircular(mContext, -1, item.getAvatar(), ivAvatar);
        }
    }
}
