/*
 * Fills navigation rows with experts: each row shows the expert's title in a fixed colour and the
 * expert's avatar, and tapping it opens ExpertDetailActivity for that expert.
 */
package com.braleno.garvovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * @desc 专家列表
 */
public class ExpertListAdapter extends BaseNavAdapter {
    private Context context;
    private ArrayList<NewExpertListInfo> experts;
	
	public ExpertListAdapter(Activity activity, ArrayList<NewExpertListInfo> data) {
        super(activity, data);

        this.context = activity;
        this.experts = data;
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class creates only NavViewHolder rows, so the cast matches every holder handed
        // in here.
        bindExpertItem((NavViewHolder)holder, position);
    }

    public void bindExpertItem(NavViewHolder holder, final int position) {
        holder.nameView.setTextColor(context.getResources().getColor(R.color.school_expert_name));
        holder.nameView.setText(experts.get(position).getTitle());
        ImageLoader2.load(context, experts.get(position).getAvatar(), holder.logo);
        // The listener keeps the position passed at bind time and looks the expert up again when
        // the row is tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExpertDetailActivity.class);
                // Sends the expert's fid and id as extras, along with a fromQuestionDetail flag
                // that is always true.
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", experts.get(position).getFid());
                intent.putExtra("eid", experts.get(position).getId());
                context.startActivity(intent);
            }
        });
    }
}
