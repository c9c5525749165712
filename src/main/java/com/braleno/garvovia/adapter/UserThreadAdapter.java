/*
 * Fills rows for a user's threads on top of BaseListAdapter. getView takes the row from the base
 * class, then reads its tag as an ItemViewHolder and binds subject, avatar, author, time and reply
 * count into it.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.UserThreadInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class UserThreadAdapter extends BaseListAdapter<UserThreadInfo.Success_response> {

	public UserThreadAdapter(Context context, List<UserThreadInfo.Success_response> items) {
		super(context, items);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// A row whose tag is null, or a null item, is returned as it is and left unbound.
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		if (holder != null) {
			UserThreadInfo.Success_response userThreadInfo = items.get(position);
			if (userThreadInfo != null) {
				bindThreadView(holder, userThreadInfo);
			}
		}
		return convertView;
	}

	protected void bindThreadView(ItemViewHolder holder,
		UserThreadInfo.Success_response userThreadInfo) {
		holder.titleView.setText(userThreadInfo.getSubject());
		ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user , R.mipmap.ic_default_user , userThreadInfo.getAvatar(), holder.avatarView);
		holder.authorView.setText(userThreadInfo.getAuthor());
		holder.timeView.setText(userThreadInfo.getDateline());
		// The reply count is shown with a fixed suffix appended; a null count would show as the
		// text "null".
		holder.replyView.setText(userThreadInfo.getReplies() + "回");
	}
}
