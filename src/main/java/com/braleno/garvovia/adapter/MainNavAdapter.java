/*
 * Fills the top navigation rows of the main page with SchoolNavInfo entries: the name in the
 * entry's own colour, the icon with a default-user placeholder, and a full-width row. A tap picks
 * a destination by the entry's type code, from 1 to 6, and hands the entry's parameters to an
 * activity or to Navigator. Any other type does nothing.
 */
package com.braleno.garvovia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.MainFragmentActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * @desc 校园首页知识点等顶部滚动条navigation
 */
public class MainNavAdapter extends BaseNavAdapter {
    private Activity activity;
    private ArrayList<SchoolNavInfo> navs;

    public MainNavAdapter(Activity activity, ArrayList<SchoolNavInfo> data) {
        super(activity, data);

        this.activity = activity;
        this.navs = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNavItem((NavViewHolder)holder, position);
    }

    public void bindNavItem(NavViewHolder holder, final int position) {
        holder.nameView.setText(navs.get(position).getName());
        // getColor must hold a colour string that Color.parseColor accepts, such as "#FF8800";
        // otherwise parseColor throws IllegalArgumentException while the row is bound.
        holder.nameView.setTextColor(Color.parseColor(navs.get(position).getColor()));
        // The width fills the parent and the height wraps the content; these params are set again
        // on every bind.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.layout.setLayoutParams(layoutParams);
        ImageLoader2.loadWithPlaceholderAndError(activity, R.mipmap.ic_default_user, R.mipmap.ic_default_user, navs.get(position).getIcon(), holder.logo);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolNavInfo item = navs.get(position);
                Intent intent = new Intent();
                switch (item.getType()){
                    case 1:
                        /**
                         * 地方圈子
                         */
                        intent.setClass(activity, MainFragmentActivity.class);
                        // Type 1 passes the param string unchanged as the fid extra.
                        intent.putExtra("fid", item.getParam());
                        activity.startActivity(intent);
                        break;
                    // Type 2 needs a param holding a decimal integer, for example "12" becomes 12;
                    // any other text makes Integer.parseInt throw NumberFormatException inside the
                    // click handler.
                    case 2:
                        /**
                         * 所有圈子
                         */
                        Navigator.openAllSchool(activity, Integer.parseInt(item.getParam()));
                        break;
                    // Type 3 reads param1 as a list with the fid at index 0 and the title at index
                    // 1, so it needs at least two entries.
                    case 3:
                        /**
                         * 专家汇
                         */
                        String title = item.getParam1().get(1);
                        String fid = item.getParam1().get(0);
                        Navigator.openExpertClassifyList(activity, title, fid);
                        break;
                    // Type 4 opens the page only when param is non-empty, passing the URL as the
                    // url extra and the entry's name as the title, with sharing turned off; an
                    // empty param makes the tap do nothing.
                    case 4:
                        /**
                         * 网页H5
                         */
                        if(!TextUtils.isEmpty(item.getParam())){
                            intent.setClass(activity, TakePassWord.class);
                            intent.putExtra("showShare", false);
                            intent.putExtra("url", item.getParam());
                            intent.putExtra("title", item.getName());
                            activity.startActivity(intent);
                        }
                        break;
                    case 5:
                        /**
                         * 视频直播
                         */
                        Navigator.openLiveReplayList(activity, 2, 99);
                        break;
                    case 6:
                        /**
                         * 家长课堂直播
                         */
                        Navigator.openLiveReplayList(activity, 1, 99);
                        break;
                }
            }

        });
    }
}
