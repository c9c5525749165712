/*
 * Fills a school page's navigation rows from SchoolNavInfo entries and, when a row is tapped,
 * opens a destination chosen by the entry's type code, from 1 to 5. The school name and id given
 * at construction go along with types 1 and 2. Other types take their targets from the entry's
 * param or param1 fields, and unknown types do nothing.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsalio.jiazhan100.SchoolBaseInfoActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;

public class SchoolNavAdapter2 extends BaseNavAdapter {
    private Context context;
    private ArrayList<SchoolNavInfo> navs;
    private String schoolName;
    private int schoolId;

    public SchoolNavAdapter2(Context context, ArrayList<SchoolNavInfo> data, String schoolName, int schoolId) {
        super(context, data);

        this.context = context;
        this.navs = data;
        this.schoolName = schoolName;
        this.schoolId = schoolId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNavItem((NavViewHolder)holder, position);
    }

    public void bindNavItem(NavViewHolder holder, final int position) {
        holder.nameView.setText(navs.get(position).getName());
        ImageLoader2.load(context, navs.get(position).getIcon(), holder.logo);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The entry is fetched again at tap time, using the position captured when the row
                // was bound.
                switch (navs.get(position).getType()){
                    // Types 1 and 2 open the same SchoolBaseInfoActivity and differ only in the
                    // type extra, which carries the same number as the case.
                    case 1:
                        intent.setClass(context, SchoolBaseInfoActivity.class);
                        intent.putExtra("schoolName",schoolName);
                        intent.putExtra("schoolId",schoolId);
                        intent.putExtra("type",1);
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(context, SchoolBaseInfoActivity.class);
                        intent.putExtra("schoolName",schoolName);
                        intent.putExtra("schoolId",schoolId);
                        intent.putExtra("type",2);
                        context.startActivity(intent);
                        break;
                    // Type 3 sends param as the url and getTitle, not getName, as the page title,
                    // with sharing turned off.
                    case 3:
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("showShare", false);
                        intent.putExtra("url", navs.get(position).getParam());
                        intent.putExtra("title", navs.get(position).getTitle());
                        context.startActivity(intent);
                        break;
                    // Type 4 sends param as the article id under the tid extra.
                    case 4:
                        /**
                         * 文章详情
                         */
                        intent.setClass(context, WebActivity.class);
                        intent.putExtra("tid",navs.get(position).getParam());
                        context.startActivity(intent);
                        break;
                    // Type 5 expects param1 to hold the fid at index 0 and the title at index 1,
                    // so it needs at least two entries.
                    case 5:
                        String title = navs.get(position).getParam1().get(1);
                        String fid = navs.get(position).getParam1().get(0);
                        Navigator.openExpertClassifyList(context, title, fid);
                        break;
                }
            }

        });
    }

}
