/*
 * Drives a side menu list of MyCenterItem rows. Each row shows a label, an optional message count,
 * and a selected or normal style. getView reuses rows through a view holder stored in the view
 * tag. setSelectedIndex picks which position is drawn as selected but does not refresh the list
 * itself.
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
import com.braleno.garvovia.entity.MyCenterItem;

import java.util.List;

public class MyCenterAdapter extends BaseAdapter {
	protected Context context;
	public List<MyCenterItem> items;
	/**
	 * Starts at 0 as an int field default, so the first row is drawn as selected until
	 * setSelectedIndex is called.
	 */
	protected int selectedIndex; // 选中的item的下标
	protected LayoutInflater inflater;

	public MyCenterAdapter(Context context, List<MyCenterItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public final class MyCenterViewHolder {
		LinearLayout layoutView;
		ImageView iconView;
		TextView contentView;
		TextView numView;
		View divider;
	};

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyCenterViewHolder holder = null;

		// A recycled convertView already has a holder in its tag, so lookups are done once per
		// inflated row.
		if (convertView == null) {
			holder = new MyCenterViewHolder();

			convertView = inflater.inflate(R.layout.my_center_list_item, null);
			holder.layoutView = (LinearLayout) convertView.findViewById(R.id.my_center_list_item_layout);
			holder.iconView = (ImageView) convertView.findViewById(R.id.my_center_list_item_img);
			holder.contentView = (TextView) convertView.findViewById(R.id.my_center_list_item_txt);
			holder.numView = (TextView) convertView.findViewById(R.id.my_center_list_item_num);
			holder.divider = (View) convertView.findViewById(R.id.right_line);
			convertView.setTag(holder);
		} else {
			holder = (MyCenterViewHolder) convertView.getTag();
		}
		MyCenterItem myCenterItem = this.items.get(position);
		holder.contentView.setText(myCenterItem.getContent());
		// Rows labelled "钱包" or "关注" show no count. Every other row shows the count in brackets,
		// for example 3 becomes "(3)". getContent must not be null here.
		if (!myCenterItem.getContent().equals("钱包") && !myCenterItem.getContent().equals("关注")) {
			holder.numView.setText("(" + myCenterItem.getMsgNum() + ")");
		} else {
			// Cleared explicitly because a recycled row may still show an earlier count.
			holder.numView.setText("");
		}

		// Each branch sets all four properties, so a recycled row never keeps the other state's
		// styling.
		if (position == selectedIndex) {
			holder.divider.setVisibility(View.GONE);
			holder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.white)); // 选中项背景
			holder.iconView.setVisibility(View.VISIBLE);
			holder.contentView.setTextColor(context.getResources().getColor(R.color.blue_index));
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);
			holder.contentView.setTextColor(context.getResources().getColor(R.color.left_text_normal));
			holder.layoutView.setBackgroundColor(context.getResources().getColor(R.color.left_background_normal));// 其他项背景
		}
		return convertView;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

}
