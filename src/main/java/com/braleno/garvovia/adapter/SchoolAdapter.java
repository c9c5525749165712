package com.braleno.garvovia.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleno.garvovia.entity.School;
import com.braleno.garvovia.util.ImageLoader2;
import com.melsalio.jiazhan100.AllSchoolActivity;

import java.util.List;

/**
 * School list of AllSchoolActivity: icon, name, area and post count, and a button that adds the
 * school to or removes it from the comparison. The button posts MSG_UPDATE_COMPARE to the
 * activity's handler with position, status (0 add, 1 remove), schoolId, schoolName and
 * schoolType; the followed-schools list (TYPE_FOLLOWED) has no compare button.
 */
public class SchoolAdapter extends BaseAdapter {

    public List<School> schools;
    private final Context context;
    private final int type;
    private final Handler handler;

    public SchoolAdapter(List<School> schools, Context context, int type, Handler handler) {
        this.schools = schools;
        this.context = context;
        this.type = type;
        this.handler = handler;
    }

    public List<School> getSchools() {
        return schools;
    }

    @Override
    public int getCount() {
        return schools == null ? 0 : schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            int padding = dp(10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new Holder();
            holder.icon = new ImageView(context);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.icon, new LinearLayout.LayoutParams(dp(50), dp(50)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(0xFF333333);
            texts.addView(holder.name);
            holder.info = new TextView(context);
            holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.info.setTextColor(0xFF999999);
            texts.addView(holder.info);
            holder.compare = new TextView(context);
            holder.compare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.compare.setPadding(padding, padding / 2, padding, padding / 2);
            // The row stays clickable for the list's item click while the button takes its own.
            holder.compare.setFocusable(false);
            row.addView(holder.compare);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }

        final School school = schools.get(position);
        ImageLoader2.load(context, school.getIcon(), holder.icon);
        holder.name.setText(school.getSchoolName());
        holder.info.setText((school.getArea() == null ? "" : school.getArea() + "  ")
                + "帖子 " + (school.getThreads() == null ? "0" : school.getThreads()));
        if (type == AllSchoolActivity.TYPE_FOLLOWED) {
            holder.compare.setVisibility(View.GONE);
        } else {
            holder.compare.setVisibility(View.VISIBLE);
            holder.compare.setText(school.isCompared() ? "取消对比" : "加入对比");
            holder.compare.setTextColor(school.isCompared() ? 0xFF999999 : 0xFF2FA3F5);
            holder.compare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage(AllSchoolActivity.MSG_UPDATE_COMPARE);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("status", school.isCompared() ? 1 : 0);
                    bundle.putString("schoolId", String.valueOf(school.getSchoolId()));
                    bundle.putString("schoolName", school.getSchoolName());
                    bundle.putInt("schoolType", school.getSchool_season());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
        }
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static class Holder {
        ImageView icon;
        TextView name;
        TextView info;
        TextView compare;
    }
}
