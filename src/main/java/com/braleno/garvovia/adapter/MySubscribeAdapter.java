/*
 * Lists subscribed posts, each row showing the subject, the author's avatar and name, and the
 * date. Rows are reused through a holder stored in the view tag. addItems appends more results to
 * the same backing list and refreshes once, and getItems exposes that list.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.MySubscibeInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class MySubscribeAdapter extends BaseAdapter {
	protected Context context;
	protected List<MySubscibeInfo.Success_response> items;
	protected LayoutInflater inflater;

	public MySubscribeAdapter(Context context, List<MySubscibeInfo.Success_response> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public final class MySubscribeViewHolder {
		public CircleImageView avatarView;
		public TextView contentView;
		public TextView nameView;
		public TextView dateView;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		MySubscribeViewHolder holder = null;

		// A new row is inflated only when there is no view to recycle. A recycled one already
		// carries its holder.
		if (convertView == null) {
			holder = new MySubscribeViewHolder();
			convertView = inflater.inflate(R.layout.my_subscilbe_item, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.my_sub_content);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.my_sub_user_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.my_sub_user_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.my_sub_date);
			convertView.setTag(holder);
		} else {
			holder = (MySubscribeViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled row shows none of the previous item's
		// data.
		MySubscibeInfo.Success_response item = items.get(position);

		holder.contentView.setText(item.getSubject());
		// The default user image is used as both the placeholder and the error image.
		ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, item.getAvatar(), holder.avatarView);
		holder.nameView.setText(item.getAuthor());
		holder.dateView.setText(item.getDateline());

		return convertView;
	}

	public void addItems(List<MySubscibeInfo.Success_response> items) {
		// A null list is ignored. Otherwise every element is appended in order, followed by a
		// single notify.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				this.items.add(items.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public List<MySubscibeInfo.Success_response> getItems() {
		return items;
	}

}
