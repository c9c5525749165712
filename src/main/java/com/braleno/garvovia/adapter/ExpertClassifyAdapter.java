/*
 * List adapter for top-level expert classifications. Each row shows an image, a label and a nested
 * non-scrolling grid of that classification's sub-labels, filled by the inner SubLabelAdapter.
 * Rows and grid cells follow the view holder pattern and keep their holder in the view tag, so
 * recycled views skip findViewById. Tapping a sub-label starts NewChosenClassifyExpertListActivity
 * for a result with request code 1001, so the outcome returns to the hosting activity's
 * onActivityResult.
 */
package com.braleno.garvovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.NewChosenClassifyExpertListActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewExpertClassifyModel;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;
import com.braleno.garvovia.widget.NoScrollGridView;

import java.util.ArrayList;

public class ExpertClassifyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<NewExpertClassifyModel> classifies;
    /**
     * Passed through unchanged to the started activity inside the bundle.
     */
    private boolean chooseExpert;

    public ExpertClassifyAdapter(Activity activity, ArrayList<NewExpertClassifyModel> classifies, boolean chooseExpert) {
        this.activity = activity;
        this.classifies = classifies;
        this.chooseExpert = chooseExpert;
    }

    @Override
    public int getCount() {
        return classifies.size();
    }

    public NewExpertClassifyModel getClassify(int position) {
        return classifies.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getClassify(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow the row order rather than the items.
        return position;
    }

    class ClassifyViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private NoScrollGridView gridView; // 子分类
    }

    /**
     * Holds only the sub-label adapter of the row bound most recently; each row's grid keeps its
     * own instance.
     */
    private SubLabelAdapter subAdapter;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassifyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ClassifyViewHolder();
            // Inflated without a parent, so layout_ attributes on the item's root are ignored.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_expert_top_classify, null);
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_top_classify);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_top_classify);
            viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.sub_classify_gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassifyViewHolder) convertView.getTag();
        }
        ImageLoader2.load(activity, getClassify(position).getImg(), viewHolder.avatarView);
        viewHolder.nameView.setText(getClassify(position).getLabel());
        // A fresh grid adapter is built on every bind, recycled rows included, so the grid always
        // shows the current row's sub-labels.
        subAdapter = new SubLabelAdapter(activity, getClassify(position).getSublabel());
        viewHolder.gridView.setAdapter(subAdapter);

        // The listener is replaced on each bind so it captures the current row's position. The
        // tapped cell index i is sent as position next to the whole classification.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(activity, NewChosenClassifyExpertListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("classify", getClassify(position));
                bundle.putBoolean("chooseExpert", chooseExpert);
                bundle.putInt("position", i);
                intent.putExtra("bundle",bundle);
                activity.startActivityForResult(intent, 1001);
            }
        });

        return convertView;
    }

    /**
     * Adapter for one row's sub-label grid. It only sets each cell's subtitle; clicks are handled
     * by the listener set on the grid in the outer getView.
     */
    class SubLabelAdapter extends BaseAdapter {

        private ArrayList<NewExpertClassifyModel.SubLabel> subLabels;
        private Context context;

        public SubLabelAdapter(Context context, ArrayList<NewExpertClassifyModel.SubLabel> subLabels) {
            this.context = context;
            this.subLabels = subLabels;
        }

        @Override
        public int getCount() {
            // The sub-label list is read directly, so a null list would throw here.
            return subLabels.size();
        }

        public NewExpertClassifyModel.SubLabel getSubLabel(int position) {
            return subLabels.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getSubLabel(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class SubLabelViewHolder {
            TextView titleView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubLabelViewHolder subHolder;
            if (convertView == null) {
                subHolder = new SubLabelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_expert_classify_grid, null);
                subHolder.titleView = (TextView) convertView.findViewById(R.id.expert_classify);
                convertView.setTag(subHolder);
            } else {
                subHolder = (SubLabelViewHolder) convertView.getTag();
            }
            subHolder.titleView.setText(getSubLabel(position).getSubTitle());
            return convertView;
        }
    }
}
