/*
 * Binds image list entries to item_index_img rows through BaseQuickAdapter, which calls convert
 * once for each row it binds. A row whose entry has an empty or null title hides both the bottom
 * view and the name. Otherwise it shows them with the title. The image URL goes to ImageLoader2
 * with the context saved by the constructor.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.IndexImgListInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class IndexImgAdapter extends BaseQuickAdapter<IndexImgListInfo, BaseViewHolder> {


    private Context context;

    public IndexImgAdapter(Context context, @Nullable List<IndexImgListInfo> data) {
        super(R.layout.item_index_img, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexImgListInfo item) {
        // Both branches set visibility because rows are reused and may still carry the state of an
        // earlier entry.
        if(TextUtils.isEmpty(item.getTitle())){
            helper.setVisible(R.id.view_bottom, false);
            helper.setVisible(R.id.tv_name, false);
        }else{
            helper.setVisible(R.id.view_bottom, true);
            helper.setVisible(R.id.tv_name, true).setText(R.id.tv_name,item.getTitle());
        }
        ImageView v_img = (ImageView) helper.getView(R.id.iv_img);
        // The image URL is handed to ImageLoader2.load with the adapter's own context.
        ImageLoader2.load(context, item.getImage(), v_img);
    }
}
