/*
 * Binds related videos into item_relevant_video rows. Each row shows the name, purchase count,
 * video count and a price prefixed with a symbol character, plus a rounded thumbnail. The
 * thumbnail height is set to a quarter of the screen width before the image is loaded, using the
 * Context given at construction.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.RelevantVideoInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.List;

public class RelevantVideoAdapter extends BaseQuickAdapter<RelevantVideoInfo, BaseViewHolder> {
    private Context context;

    public RelevantVideoAdapter(List<RelevantVideoInfo> data, Context context) {
        super(R.layout.item_relevant_video, data);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, RelevantVideoInfo item) {

        helper.setText(R.id.tv_name, item.getVideoName())
                .setText(R.id.tv_watch_num, item.getWatchNum() + "人购买")
                .setText(R.id.tv_num, item.getVideoNum())
                .setText(R.id.tv_price, "\uffe5" + item.getVideoPrice());

        ImageView imageView = (ImageView) helper.getView(R.id.iv_img);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The arithmetic runs left to right in integers: a 1080-pixel width gives 1080 / 2 = 540,
        // then 540 * 1 = 540, then 540 / 2 = 270 pixels. An odd width loses a remainder at each
        // division.
        lp.height = ScreenUtil.getScreenWidth(context) / 2 * 1 / 2;
        // Only the height is changed; the width keeps whatever the layout defines.
        imageView.setLayoutParams(lp);
        ImageLoader2.loadRounded(context, -1, 5, item.getVideoImg(), imageView);


    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView priceText;
        private TextView durationText;
        private TextView watchNumText;

        public VideoViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            watchNumText = (TextView) itemView.findViewById(R.id.tv_watch_num);


        }
    }
}
