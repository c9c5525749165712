/*
 * Shows grade categories as a list in which each row has a title, a decorative image and a
 * non-scrolling grid of the category's content items. Each getView builds a fresh GradeAdapter
 * over that category's content. It also installs a click listener that toggles the tapped item's
 * isclick flag, refreshes the grid and restyles the tapped cell at once. The selection state lives
 * in the GradeClassify content objects, not in the views, so it outlives row recycling.
 */
package com.braleno.garvovia.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.GradeClassify;
import com.braleno.garvovia.widget.NoScrollGridView;

import java.util.List;

public class GradeListAdapter extends BaseAdapter {
    private List<GradeClassify> grades;
    private Context context;

    private GradeAdapter contentAdapter;
    /**
     * Holds the flag read from the last tapped item. It is only written and read inside the click
     * handler, between reading the tap and restyling the cell.
     */
    private boolean clicked = false;

    @Override
    public Object getItem(int position) {
        return getGrade(position);
    }

    public GradeListAdapter(List<GradeClassify> grades, Context context) {
        this.grades = grades;
        this.context = context;
    }

    @Override
    public int getCount() {
        return grades.size();
    }

    public GradeClassify getGrade(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GradeViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_list_item,
                    null);
            viewHolder = new GradeViewHolder();
            viewHolder.groupName = (TextView) convertView
                    .findViewById(R.id.grade_group);
            viewHolder.gridView = ((NoScrollGridView) convertView
                    .findViewById(R.id.grade_gridview));
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (GradeViewHolder) convertView.getTag();
        }
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Categories with more than three content items get the blank image and all others get
        // blank1. For example, a category with 4 items shows blank and one with 3 shows blank1.
        if (getGrade(position).getContent().size() > 3) {
            viewHolder.image.setImageResource(R.mipmap.blank);
        } else {
            viewHolder.image
                    .setImageResource(R.mipmap.blank1);
        }

        // The grid adapter and listener are rebuilt on every bind, including recycled rows, so a
        // row never keeps the grid contents of the category it showed before.
        contentAdapter = new GradeAdapter(grades.get(position).getContent(), context);
        viewHolder.groupName.setText(getGrade(position).getCategory());
        viewHolder.gridView.setAdapter(contentAdapter);
        // The listener captures the final position, so a tap is resolved against the category this
        // row was last bound to.
        viewHolder.gridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int childPos, long id) {
                        TextView name = (TextView) view
                                .findViewById(R.id.grade_name);
                        // Toggle: an unselected item becomes selected with the chosen background
                        // and colour, and a selected one goes back to no background and the normal
                        // colour.
                        clicked = getGrade(position).getContent().get(childPos).isclick();
                        if (!clicked){
                            getGrade(position).getContent().get(childPos).setIsclick(true);
                            contentAdapter.notifyDataSetChanged();
                            name.setBackgroundResource(R.drawable.corner_chosen_bg);
                            name.setTextColor(context.getResources().getColor(R.color.grade_choose_color));
                        }else {
                            getGrade(position).getContent().get(childPos).setIsclick(false);
                            contentAdapter.notifyDataSetChanged();
                            // Resource id 0 removes the background entirely.
                            name.setBackgroundResource(0);
                            name.setTextColor(context.getResources().getColor(R.color.grade_normal_color));
                        }
                    }
                });

        return convertView;
    }

    class GradeViewHolder {
        TextView groupName;
        NoScrollGridView gridView;
        ImageView image;
    }
}
