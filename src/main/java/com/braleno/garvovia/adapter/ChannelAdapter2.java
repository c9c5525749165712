/*
 * Feeds a ListView-style widget from a list of ChannelItem and marks one row as selected. getView
 * reuses rows through a holder kept in the view's tag. setSelectedPosition only stores the index,
 * so the highlight appears the next time getView runs for that row.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter2 extends BaseAdapter {

	private Context context;
	/** 频道列表 */
	private ArrayList<ChannelItem> items;

	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
	 * set.
	 */
	private int selectedPosition = -1;

	/**
	 * 初始化频道列表
	 */
	public ChannelAdapter2(Context context, ArrayList<ChannelItem> channelList) {
		this.context = context;
		// The caller's list is held by reference, so changes the caller makes to it show up here
		// and in getItems.
		items = channelList;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ChannelItem getChannelItem(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {

		return getChannelItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they are not stable across inserts or removals.
		return position;
	}


	/**
	 * 获取频道列表项View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder;
		// A new row is inflated once and its child views cached in the tag; later calls read them
		// back instead of calling findViewById again.
		if (convertView == null) {
			holder = new ChannelViewHolder();
			convertView =
				LayoutInflater.from(context).inflate(R.layout.item_choose_item_classify, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.list_item_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.list_item_txt);
			holder.divider = convertView.findViewById(R.id.right_line);
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}
		holder.nameView.setText(items.get(position).getName());
		// The selected row gets the select background and icon and hides its divider. Other rows
		// get the reverse, which also resets recycled rows that were once selected.
		if (selectedPosition == position) {
			holder.layout.setBackgroundColor(
				context.getResources().getColor(R.color.choose_item_classify_bg_select));
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.layout.setBackgroundColor(
				context.getResources().getColor(R.color.choose_item_classify_bg_normal));
			holder.selectedIcon.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/** 频道列表 */
	public List<ChannelItem> getItems() {
		return items;
	}

	class ChannelViewHolder {
		LinearLayout layout;
		TextView nameView;
		ImageView selectedIcon;
		View divider;
	}
}
