/*
 * Base RecyclerView adapter for navigation rows that each show a round logo and a name inside a
 * clickable LinearLayout. It builds every row from the item_school_nav layout and takes the row
 * count from the list given at construction. Subclasses supply onBindViewHolder, cast the holder
 * to NavViewHolder and fill its three views.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;

public abstract class BaseNavAdapter<T> extends RecyclerView.Adapter {

	private Context context;
    private ArrayList<T> items;
	
	/**
	 * Package-private, so only adapters in this package can extend it. The list is kept by
	 * reference, so later changes to it show up in getItemCount.
	 */
	BaseNavAdapter(Context context, ArrayList<T> data) {
		this.context = context;
        this.items = data;
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNavViewHolder(parent, viewType);
    }

    public NavViewHolder createNavViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_school_nav, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected final class NavViewHolder extends RecyclerView.ViewHolder{
		LinearLayout layout;
		CircleImageView logo;
		TextView nameView;

		public NavViewHolder(View itemView) {
			super(itemView);
			layout = (LinearLayout)itemView.findViewById(R.id.nav_layout);
			logo = (CircleImageView)itemView.findViewById(R.id.iv_nav_logo);
			nameView = (TextView)itemView.findViewById(R.id.tv_nav_name);
		}
	}
}
