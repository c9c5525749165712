/*
 * Pages through a fixed list of pre-built views. instantiateItem adds the view at a position to
 * the pager's container and returns that view as the page key, which is why isViewFromObject only
 * compares identity. destroyItem removes the view from the container but leaves it in the list, so
 * it can be added again later.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{

    private List<View> views;

    private Context context;

    public ViewPagerAdapter(List<View> views, Context context) {
        super();
        this.views = views;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view= views.get(position);
        container.addView(view);
        return  view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
