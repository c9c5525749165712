/*
 * Binds one person card per IndexPersonInfo: title, detail title, info, and the essence, thread
 * and follow counts as text. The avatar is loaded into a circular image.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.IndexPersonInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class IndexPersonAdapter extends BaseQuickAdapter<IndexPersonInfo, BaseViewHolder> {

    /**
     * Context from the constructor, used for image loading.
     */
    private Context mContext;

    public IndexPersonAdapter(Context context, @Nullable List<IndexPersonInfo> data) {
        super(R.layout.item_index_person, data);
        mContext = context;
    }

    /**
     * Every field is set on each bind, so a recycled card never shows a previous person's values.
     */
    @Override
    protected void convert(BaseViewHolder helper, IndexPersonInfo item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_des, item.getDetailTitle())
                .setText(R.id.tv_info, item.getInfo())
                .setText(R.id.tv_famous_essence, item.getEssenceNum())
                .setText(R.id.tv_famous_thread, item.getThreadNum())
                .setText(R.id.tv_famous_follow, item.getFollowNum());
        ImageView imageView = helper.getView(R.id.iv_avatar);
        ImageLoader2.loadCircular(mContext, -1, item.getImage(), imageView);
    }
}
