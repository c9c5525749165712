/*
 * Fills the link rows at the top of a school page from SchoolNavInfo entries and, on a tap, opens
 * a destination chosen by the entry's type code, from 1 to 5. The school name, id and classify
 * come from setters rather than the constructor and are read only when a row is tapped. They can
 * therefore be set after binding, as long as that happens before a tap. Unknown types do nothing.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SchoolExpertQuestionActivity;
import com.melsalio.jiazhan100.SchoolInfoListActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * PS:学校页面顶部link
 */
public class SchoolNavLinkAdapter extends BaseNavAdapter {
    private Context context;
    private ArrayList<SchoolNavInfo> navs;
    /**
     * These are null, 0 and 0 until the setters run; types 4 and 5 send the values as they stand
     * at tap time.
     */
    private String schoolName;
    private int schoolId;
    private int classify;

    /**
     * The list arrives as a raw ArrayList and is assigned to a SchoolNavInfo list without a type
     * check. Each element must be a SchoolNavInfo, or the getters below fail with
     * ClassCastException.
     */
    public SchoolNavLinkAdapter(Context context, ArrayList data) {
        super(context, data);

        this.context = context;
        this.navs = data;
    }
    
    public void setSchoolName(String schoolName) {
    	this.schoolName = schoolName;
    }
    
    public void setSchoolId(int schoolId) {
    	this.schoolId = schoolId;
    }
    
    public void setClassify(int classify) {
    	this.classify = classify;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNavItem((NavViewHolder)holder, position);
    }

    public void bindNavItem(NavViewHolder holder, final int position) {
        holder.nameView.setText(navs.get(position).getName());
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, navs.get(position).getIcon(), holder.logo);
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the row fills the width
        // and wraps its height.
        holder.layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (navs.get(position).getType()){
                    case 1:
                        /**
                         * 文章
                         */
                        intent.setClass(context, WebActivity.class);
                        intent.putExtra("tid",navs.get(position).getParam());
                        context.startActivity(intent);
                        break;
                    // Type 2 opens the page only when param is non-empty, titled with getTitle and
                    // with sharing turned off; an empty param makes the tap do nothing.
                    case 2:
                        /**
                         * 网页
                         */
                        if(!TextUtils.isEmpty(navs.get(position).getParam())){
                            intent.setClass(context, TakePassWord.class);
                            intent.putExtra("showShare", false);
                            intent.putExtra("url", navs.get(position).getParam());
                            intent.putExtra("title", navs.get(position).getTitle());
                            context.startActivity(intent);
                        }
                        break;
                    // Type 3 expects param1 to hold the fid at index 0 and the title at index 1,
                    // so it needs at least two entries.
                    case 3:
                        /**
                         * 专家汇
                         */
                        String title = navs.get(position).getParam1().get(1);
                        String fid = navs.get(position).getParam1().get(0);
                        Navigator.openExpertClassifyList(context, title, fid);
                        break;
                    // Type 4 passes all three setter values; type 5 below passes only the school
                    // id.
                    case 4:
                        /**
                         * 圈子
                         */
                        intent.setClass(context, SchoolInfoListActivity.class);
                        intent.putExtra("schoolId", schoolId);
                        intent.putExtra("schoolName", schoolName);
                        intent.putExtra("classify", classify);
                        context.startActivity(intent);
                        break;
                    case 5:
                        /**
                         * 知识点问答
                         */
                        intent.setClass(context, SchoolExpertQuestionActivity.class);
                        intent.putExtra("schoolId", schoolId);
                        context.startActivity(intent);
                        break;
                }
            }

        });
    }

}
