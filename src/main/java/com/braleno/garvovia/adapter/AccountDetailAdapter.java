/*
 * Shows account detail records as list rows, one row per record. getView inflates
 * item_account_detail only when no recycled view is offered and keeps its four TextViews in a
 * holder stored as the view's tag. The list given to the constructor is held by reference, so
 * later changes to it appear on the next redraw. Each row's position doubles as its item id.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.AccountDetailInfo;

import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {

    private Context context;
    private List<AccountDetailInfo> items;

    public AccountDetailAdapter(Context context, List<AccountDetailInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder accountViewHolder = null;
        // A null convertView means there is no row to reuse, so the layout is inflated and looked
        // up once. Reused rows take their holder from the tag and skip the findViewById calls.
        if (convertView == null) {

            accountViewHolder = new AccountViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_detail, null);

            accountViewHolder.timeText = (TextView) convertView.findViewById(R.id.detail_time);
            accountViewHolder.desText = (TextView) convertView.findViewById(R.id.detail_des);
            accountViewHolder.nameText = (TextView) convertView.findViewById(R.id.detail_name);
            accountViewHolder.countText = (TextView) convertView.findViewById(R.id.detail_count);

            convertView.setTag(accountViewHolder);

        }else {
            accountViewHolder = (AccountViewHolder) convertView.getTag();
        }


        accountViewHolder.timeText.setText(items.get(position).getDate());
        accountViewHolder.nameText.setText(items.get(position).getTag());

        // An empty or null question hides the description with GONE, so it takes no space. A
        // recycled row may come back hidden from an earlier record, so the visible branch must
        // reset visibility before setting the text.
        if (TextUtils.isEmpty(items.get(position).getQuestion())) {
            accountViewHolder.desText.setVisibility(View.GONE);
        }else{
            accountViewHolder.desText.setVisibility(View.VISIBLE);
            accountViewHolder.desText.setText(items.get(position).getQuestion());
        }
        accountViewHolder.countText.setText(items.get(position).getAmount());
        return convertView;
    }

    /**
     * Holds the row's four views between binds. It is stored as the row's tag and read back on
     * reuse.
     */
    class AccountViewHolder{
        TextView timeText,desText,nameText,countText;
    }
}
