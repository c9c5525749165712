/*
 * Binds thread rows: title, description, an optional rounded image and a divider line. The divider
 * is controlled on the last row only. The mContext used here is inherited from BaseQuickAdapter,
 * because this class declares none.
 */
package com.braleno.garvovia.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.IndexThreadInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;

public class IndexThreadAdapter extends BaseQuickAdapter<IndexThreadInfo, BaseViewHolder> {

    private boolean showDivider;
    /**
     * Row count taken when the adapter is built. Later changes to the list do not move the "last
     * row" used by the divider rule.
     */
    private int mListSize;

    public IndexThreadAdapter(@Nullable List<IndexThreadInfo> data, boolean showDivider) {
        super(R.layout.item_index_thread, data);
        this.showDivider = showDivider;
        // The list size is read here, so this constructor needs a non-null list.
        mListSize = data.size();
    }

    public IndexThreadAdapter(@Nullable List<IndexThreadInfo> data) {
        super(R.layout.item_index_list_thread, data);
        // mListSize stays 0 here, so the last-row test compares against -1. Because no bound row
        // has that position, every divider shows.
        this.showDivider = false;
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexThreadInfo item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_content, item.getDescription());

        ImageView imageView = helper.getView(R.id.iv_img);
        // An empty or null image URL hides the image view. Otherwise the image is loaded with 4 dp
        // rounded corners.
        if(TextUtils.isEmpty(item.getImg())){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            ImageLoader2.loadRounded(mContext, -1, ScreenUtil.dpToPx(mContext, 4), item.getImg(), imageView);
        }

        // With 5 threads, only position 4 follows showDivider, and positions 0 to 3 always show
        // the line. IndexAdapter passes true, so its last row keeps the divider too.
        if (helper.getLayoutPosition() == (mListSize - 1)) {
            helper.setVisible(R.id.divider_line, showDivider);
        } else {
            helper.setVisible(R.id.divider_line, true);
        }
    }
}
