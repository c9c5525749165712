/*
 * Backs a ListView of course search results. getView inflates or reuses a row and caches its six
 * views in a ViewHolder kept in the view's tag. It then fills image, name, seller, age limit, date
 * and price from the course at that position. setCourses swaps in a new result list.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.SearchCourseInfoBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class SearchCourseAdapter extends BaseAdapter{
    private Context context;
    private List<SearchCourseInfoBean> courses;

    public SearchCourseAdapter(Context context, List<SearchCourseInfoBean> courses) {
        this.context = context;
        this.courses = courses;
    }

    /**
     * Only replaces the reference. The ListView redraws after notifyDataSetChanged is called, and
     * from then on getCount reads the new list's size.
     */
    public void setCourses(List<SearchCourseInfoBean> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    /**
     * Typed accessor used by getItem and getView, so callers get a SearchCourseInfoBean without a
     * cast.
     */
    public SearchCourseInfoBean getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row. Recycled rows reuse the holder from the tag
        // and only have their contents rebound.
        if (view == null){
            holder = new ViewHolder();
            view  = LayoutInflater.from(context).inflate(R.layout.item_search_course, null);
            holder.pic = view.findViewById(R.id.iv_pic);
            holder.name = view.findViewById(R.id.tv_name);
            holder.seller = view.findViewById(R.id.tv_seller);
            holder.grade = view.findViewById(R.id.tv_grade);
            holder.date = view.findViewById(R.id.tv_date);
            holder.price = view.findViewById(R.id.tv_price);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        ImageLoader2.load(context, getCourse(position).getImg(), holder.pic);
        holder.name.setText(getCourse(position).getName());
        holder.seller.setText(getCourse(position).getSeller());
        // The grade field shows the course's age limit value.
        holder.grade.setText(getCourse(position).getAgelimit());
        holder.date.setText(getCourse(position).getDate());
        holder.price.setText(getCourse(position).getPrice());
        return view;
    }

    class ViewHolder{
        ImageView pic;
        TextView name;
        TextView seller;
        TextView grade;
        TextView date;
        TextView price;
    }
}
