/*
 * List adapter that shows grade names as selectable labels, styling each by its isclick flag.
 * Selection lives in the GradeContent items; the adapter only reads the flag and never changes it.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.GradeClassify;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter {

    private ArrayList<GradeClassify.GradeContent> grades;
    private Context context;

    public GradeAdapter(ArrayList<GradeClassify.GradeContent> grades, Context context) {
        this.grades = grades;
        this.context = context;
    }

    @Override
    public int getCount() {
        return grades.size();
    }

    public GradeClassify.GradeContent getGrade2(int position) {
        return grades.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGrade2(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class GradeViewHolder {
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout_ attributes on the item's root are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_item_item, null);
            holder = new GradeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.grade_name);
            convertView.setTag(holder);
        } else {
            holder = (GradeViewHolder) convertView.getTag();
        }

        // Both styles set the background and the text colour, so a recycled cell that was chosen
        // does not keep the highlight. Background resource 0 removes the drawable.
        if (getGrade2(position).isclick()) {
            holder.nameView.setBackgroundResource(R.drawable.corner_chosen_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.grade_choose_color));
        }else{
            holder.nameView.setBackgroundResource(0);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.grade_normal_color));
        }

        holder.nameView.setText(grades.get(position).getGrade());
        return convertView;
    }
}
