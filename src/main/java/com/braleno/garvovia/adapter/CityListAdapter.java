/*
 * Feeds a list widget with one text row per string in the given list. The list is held by
 * reference, so the caller must call notifyDataSetChanged after changing it. A row layout is
 * inflated only when no recycled view is offered. Its TextView is kept in a holder set as the
 * view's tag, so a recycled row is only rebound to the city at its position.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter{

	private ArrayList<String> cities;
	private Context context;
	
	@Override
	public Object getItem(int position) {
		return getCity(position);
	}
	
	public CityListAdapter(Context context,ArrayList<String> cities) {
		this.cities = cities;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return cities.size();
	}

	public String getCity(int position) {
		return cities.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CityViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, null);
			holder = new CityViewHolder();
			holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		}else{
			holder = (CityViewHolder) convertView.getTag();
		}
		
		holder.city_name.setText(getCity(position));
		
		return convertView;
	}
	
	class CityViewHolder{
		TextView city_name;
	}

}
