/*
 * Fills rows for CollectionInfo.Success_response items on top of BaseListAdapter. getView first
 * takes the row from the base class, then reads its tag as an ItemViewHolder and binds the item's
 * title, avatar, author, time and reply count into it.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.CollectionInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class CollectionAdapter extends BaseListAdapter<CollectionInfo.Success_response> {

	public CollectionAdapter(Context context, List<CollectionInfo.Success_response> items) {
		super(context, items);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// A row whose tag is null, or a null item, is returned as it is and left unbound.
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		if (holder != null) {
			CollectionInfo.Success_response collection = items.get(position);
			if (collection != null) {
				bindCollectionView(holder, collection);
			}
		}
		return convertView;
	}

	protected void bindCollectionView(ItemViewHolder holder, CollectionInfo.Success_response collection) {
		holder.titleView.setText(collection.getTitle());
		// The default user icon shows while the avatar loads and also when loading fails.
		ImageLoader2.loadWithPlaceholderAndError(context,R.mipmap.ic_default_user, R.mipmap.ic_default_user, collection.getAvatar(), holder.avatarView);
		holder.authorView.setText(collection.getAuthor());
		holder.timeView.setText(collection.getDateline());
		holder.replyView.setText(collection.getReplies());
	}
}
