/*
 * Feeds ChannelItem names into an AdapterView, one text cell per item. The cell at
 * selectedPosition gets the pressed style, and every other cell gets a gray border. Deleting takes
 * two calls in order: setRemovePosition blanks that cell's text and refreshes, then removeItem
 * drops that index from the list and clears the mark. A flag can also blank the last cell's text.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ChannelItem;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private static final String TAG = "LargeAreaAdapter";

	private Context context;

	/** 是否显示最后一项的文字 */
	boolean isShowText = true;

	/** 删除Item的位置(此值为item的position) */
	public int removePosition = -1;

	/**
	 * -1 means no cell is highlighted. setSelectedPosition does not notify, so the new highlight
	 * appears only on the next redraw.
	 */
	private int selectedPosition = -1;

	/**
	 * Holds only the text view of the most recently built row.
	 */
	private TextView txtView;

	public List<ChannelItem> items;

	public ChannelAdapter(Context context, List<ChannelItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelItem(position);
	}

	public ChannelItem getChannelItem(int position) {
		// Returns null for a null or empty list. Otherwise position must be a valid index.
		return (items == null || items.size() == 0) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a fresh row is inflated on every call, so no text color or
		// background carries over from an earlier row.
		convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		txtView = (TextView) convertView.findViewById(R.id.text_item);
		
		ChannelItem item = getChannelItem(position);
		txtView.setText(item.getName());

		// In either branch below, a background resource replaces this white colour.
		txtView.setBackgroundColor(context.getResources().getColor(R.color.white));
		// With 5 items and isShowText false, position 4 is drawn blank while still counted by
		// getCount.
		if (!isShowText && (position == (items.size())-1)) {
			txtView.setText("");
		}
		// The item stays in the list until removeItem runs. Only its text is hidden.
		if (removePosition == position) {
			txtView.setText("");
		}

		// 选项卡状态
		if (selectedPosition == position) {
			txtView.setBackgroundResource(R.color.tab_press_color);
			txtView.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			txtView.setBackgroundResource(R.drawable.bg_gray_border);
		}
		return convertView;
	}

	public List<ChannelItem> getItems() {
		return items;
	}

	public void addItem(ChannelItem channelItem) {
		// items must be non-null here, unlike getCount, which tolerates null.
		items.add(channelItem);
		notifyDataSetChanged();
	}

	/**
	 * 设置删除的position
	 * 
	 * @param position
	 */
	public void setRemovePosition(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 删除removePosition处的频道
	 */
	public void removeItem() {
		Log.e(TAG, "remove: " + removePosition);
		if(removePosition != -1){
			// removePosition is an int, so this is remove by index, not remove by object.
			items.remove(removePosition);	
		}
		// Reset in every case so that no later cell is left blank.
		removePosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * 设置频道列表
	 */
	public void setItems(List<ChannelItem> items) {
		// Does not call notifyDataSetChanged, so the view keeps showing the old list until
		// something refreshes it.
		this.items = items;
	}

	/**
	 * 是否显示最后一项的文字
	 * 
	 * @return
	 */
	public boolean getShowLastItem() {
		return isShowText;
	}

	/**
	 * 设置是否显示最后一项的文字
	 */
	public void setShowLastItem(boolean isShow) {
		isShowText = isShow;
	}

}
