/*
 * Shows community posts from a list of Event.Success_response in a ListView-style widget, reusing
 * rows through a holder kept in the view's tag. appendItems and setItems change the held list and
 * redraw it, and getItems returns whichever list is held now. A static helper also downloads and
 * decodes an image from a URL outside the adapter flow.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.Event;
import com.braleno.garvovia.util.ImageLoader2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CommunityDetailAdapter extends BaseAdapter {

	protected Context context;
	/**
	 * Held by reference: appendItems changes the caller's list in place.
	 */
	protected List<Event.Success_response> boards;
	protected LayoutInflater inflater;

	public CommunityDetailAdapter(Context context, List<Event.Success_response> boards) {
		this.context = context;
		this.boards = boards;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return boards.size();
	}

	@Override
	public Object getItem(int item) {
		return boards.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	//创建View方法
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		CommunityDetailViewHolder holder;
		if (convertView == null) {
			holder = new CommunityDetailViewHolder();
			convertView = inflater.inflate(R.layout.community_detail, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.community_detail_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.community_detail_img);
			holder.authorView = (TextView) convertView.findViewById(R.id.community_detail_author_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.community_detail_date);
			holder.countView = (TextView) convertView.findViewById(R.id.community_detail_count);
			convertView.setTag(holder);
		} else {
			holder = (CommunityDetailViewHolder) convertView.getTag();
		}

		Event.Success_response temp = boards.get(position);
		holder.titleView.setText(temp.getTitle());
		// The avatar image is loaded into the detail image view on every bind, replacing whatever
		// a recycled row showed.
		ImageLoader2.load(context, temp.getAvatar(), holder.imageView);
		holder.authorView.setText(temp.getAuthor());
		holder.dateView.setText(temp.getDateline());
		holder.countView.setText(temp.getReplies());

		return convertView;
	}

	/**
	 * 添加List内容
	 *
	 * @param items
	 */
	public void appendItems(List<Event.Success_response> items) {
		// A null argument changes nothing and does not redraw. An empty list still triggers a
		// redraw.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				boards.add(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置List内容
	 *
	 * @param items
	 */
	public void setItems(List<Event.Success_response> items) {
		if (items != null) {
			// The old list is emptied before its reference is swapped out, so any other code still
			// holding it sees it empty. Later appends go to the new list.
			boards.clear();
			boards = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取list的内容
	 */
	public List<Event.Success_response> getItems() {
		return boards;
	}

	/*加载bitmap图片*/
	public static Bitmap loadBitmap(String url) {
		URL imageUrl = null;
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection hc = null;

		try {
			imageUrl = new URL(url);
			hc = (HttpURLConnection) imageUrl.openConnection();
			hc.setConnectTimeout(6000);
			hc.setDoInput(true);
			hc.setUseCaches(false);
			is = hc.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	public final class CommunityDetailViewHolder {
		public TextView titleView;
		public TextView authorView;
		public TextView dateView;
		public TextView countView;
		public ImageView imageView;
	}
}
