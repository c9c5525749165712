/*
 * Binds person entries into item_person_list rows with name, level and description text. Each
 * avatar is loaded as a circular image using the Context given at construction.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.PersonInfoBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class PersonAdapter extends BaseQuickAdapter<PersonInfoBean, BaseViewHolder> {
    private Context context;

    public PersonAdapter(Context context, @Nullable List<PersonInfoBean> data) {
        super(R.layout.item_person_list, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonInfoBean item) {
        // The level value is shown in the tv_label view.
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_label, item.getLevel())
                .setText(R.id.tv_des, item.getDes());

        ImageView avatar = (ImageView) helper.getView(R.id.iv_avatar);
        // QqGroupAdapter passes the same -1 argument when it loads its circular group icons.
        ImageLoader2.loadCircular(context, -1, item.getAvatar(), avatar);
    }
}
