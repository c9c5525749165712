/*
 * Renders channel sections in a RecyclerView. The selected section gets a visible tick and a light
 * gray background, and every other section gets a hidden tick on white.
 */
package com.braleno.garvovia.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ChannelInfo;

import java.util.List;

public class SectionListAdapter extends BaseQuickAdapter<ChannelInfo.Success_response.Sections, BaseViewHolder> {

    public SectionListAdapter(@Nullable List<ChannelInfo.Success_response.Sections> data) {
        super(R.layout.item_section_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelInfo.Success_response.Sections item) {
        helper.setText(R.id.tv_section_name, item.getSection_name());
        ImageView chosen = helper.getView(R.id.iv_section_select);
        LinearLayout layout = helper.getView(R.id.layout_section);
        // Both branches reset the tick and the background because rows are reused. INVISIBLE keeps
        // the tick's space, so section names stay aligned.
        if (item.isSelect() == true){
            chosen.setVisibility(View.VISIBLE);
            layout.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }else{
            chosen.setVisibility(View.INVISIBLE);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }
}
