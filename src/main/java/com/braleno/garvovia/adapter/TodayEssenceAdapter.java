package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.a.a.e_2;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.TodayEssenceBean;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;

/**
 * One layout serves two presentations, chosen at construction. TYPE_SIMPLE hides the board and
 * author info; TYPE_DETAIL shows them.
 */
public class TodayEssenceAdapter extends com.chad.library.a.a.c_2<TodayEssenceBean, com.chad.library.a.a.e_2> {
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_DETAIL = 2;
    private int viewType = TYPE_SIMPLE;

    /**
     * The view type is fixed for the adapter's life. Any value other than TYPE_SIMPLE renders as
     * detail.
     */
    public TodayEssenceAdapter(int viewType, @Nullable List<TodayEssenceBean> data) {
        super(R.layout.item_news_list, data);
        this.viewType = viewType;
    }

    @Override
    protected void a(e_2 helper, TodayEssenceBean item) {
        helper.a(R.id.tv_title, item.getTitle())
                .a(R.id.tv_detail, item.getDetail())
                .a(R.id.tv_read, item.getReadNum())
                .a(R.id.tv_reply, item.getReplyNum());

        TextView tvBoard = helper.e(R.id.tv_board);
        LinearLayout llAuthorInfo = helper.e(R.id.ll_author_info);
        TextView tvDetail = helper.e(R.id.tv_detail);
        if (viewType == TYPE_SIMPLE) {
            tvBoard.setVisibility(View.GONE);
            llAuthorInfo.setVisibility(View.GONE);
            // The cast requires tv_detail's parent in item_news_list to be a LinearLayout. The top
            // margin is rewritten on every bind, so recycled rows always get this mode's value.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDetail
                    .getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.dipToPx(p, 11), 0, 0);
        } else {
            tvBoard.setVisibility(View.VISIBLE);
            llAuthorInfo.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDetail
                    .getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.dipToPx(p, 8), 0, 0);
            // Board, author and time are filled only in detail mode, since those views are hidden
            // in simple mode.
            helper.a(R.id.tv_board, item.getBoard())
                    .a(R.id.tv_author, item.getAuthor())
                    .a(R.id.tv_time, item.getTime());
            ImageView ivAvatar = helper.e(R.id.iv_avatar);
            ImageLoader2.loadCircular(p, -1, item.getAvatar(), ivAvatar);
        }
    }
}
