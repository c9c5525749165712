/*
 * Binds live and replay course entries into rows of a quick-adapter list, one LiveListInfo per
 * row. Each bind sizes the cover image to a quarter of the screen width and loads it with rounded
 * corners and a default picture. It then picks which description views show from the entry's
 * numeric type and fills the title, host, course count, buy count and price.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.LiveListInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

/**
 * 直播点播列表
 */
public class LiveReplayAdapter extends BaseQuickAdapter<LiveListInfo, BaseViewHolder> {

    /**
     * Context supplied by the caller, used both to read the screen width and to load images.
     */
    private Context context;

    public LiveReplayAdapter(List<LiveListInfo> data, Context context) {
        super(R.layout.item_new_live_replay_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveListInfo item) {
        ImageView ivImage = helper.getView(R.id.iv_image);
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        // The integer arithmetic runs left to right and gives a quarter of the screen width: for
        // 1080, 1080 / 2 = 540, * 1 = 540, / 2 = 270 pixels.
        layoutParams.height = ScreenUtil.getScreenWidth(context) / 2 * 1 / 2;
        ivImage.setLayoutParams(layoutParams);
        ImageLoader2.loadRounded(context, R.mipmap.live_replay_list_default_img, 5, item.getImg(), ivImage);
        // Type 1 hides the course count and shows the description only when it is non-empty. Type
        // 2 shows the count under the same description rule. Type 3 hides both. Any other type
        // leaves the visibility of both views as it was.
        if (item.getType() == 1) {
            ViewUtils.setViewVisible(helper, R.id.tv_count_des, false);
            ViewUtils.setViewVisible(helper, R.id.tv_live_des, true);
            if (TextUtils.isEmpty(item.getDescription())) {
                ViewUtils.setViewVisible(helper, R.id.tv_live_des, false);
            } else {
                ViewUtils.setViewVisible(helper, R.id.tv_live_des, true);
                helper.setText(R.id.tv_live_des, item.getDescription());
            }
        } else if (item.getType() == 2) {
            ViewUtils.setViewVisible(helper, R.id.tv_count_des, true);
            if (TextUtils.isEmpty(item.getDescription())) {
                ViewUtils.setViewVisible(helper, R.id.tv_live_des, false);
            } else {
                ViewUtils.setViewVisible(helper, R.id.tv_live_des, true);
                helper.setText(R.id.tv_live_des, item.getDescription());
            }
        } else if (item.getType() == 3) {
            ViewUtils.setViewVisible(helper, R.id.tv_count_des, false);
            ViewUtils.setViewVisible(helper, R.id.tv_live_des, false);
            helper.setText(R.id.tv_live_des, item.getDescription());
        }
        // The course count text is set for every type, even when its view is hidden. The buy count
        // becomes text by string concatenation.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_host, item.getGuest_host_name())
                .setText(R.id.tv_count_des, item.getCourse_num() + "节课")
                .setText(R.id.tv_buy_count, item.getBuy_num() + "")
                .setText(R.id.tv_price, item.getPrice());
    }
}
