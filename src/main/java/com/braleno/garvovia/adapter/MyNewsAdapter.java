/*
 * Shows the user's news and system messages on top of ListBaseAdapter. The parent's getView
 * supplies the row and its ViewHolder in the tag. This class then binds the HTML note, the avatar,
 * the author and the date from the item at that position.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.MyNewsInfo;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class MyNewsAdapter extends ListBaseAdapter<MyNewsInfo.Success_response> {
	public MyNewsAdapter(Context context, List<MyNewsInfo.Success_response> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Binding is skipped when the view has no ViewHolder tag or the item is null, leaving the
		// row as the parent built it.
		if (holder != null) {
			MyNewsInfo.Success_response item = items.get(position);
			if (item != null) bindViewHolder(holder, item);
		}
		return view;
	}

	protected void bindViewHolder(ViewHolder holder, MyNewsInfo.Success_response item) {
		// The note is parsed as HTML, so markup in it is rendered, not shown as text.
		holder.noteView.setText(Html.fromHtml(item.getNote()));
		/**
		 * 头像或作者为空时，显示默认的头像或作者
		 */
		if (!TextUtils.isEmpty(item.getAvatar())) {
			ImageLoader2.load(context, item.getAvatar(), holder.avatarView);
		}else{
			// Clearing the image drawable keeps a loaded picture from covering the default
			// background set on the next line.
			holder.avatarView.setImageDrawable(null);
			holder.avatarView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.system_default));
		}
		if (!TextUtils.isEmpty(item.getAuthor())) {
			holder.authorView.setText(item.getAuthor());
		} else {
			holder.authorView.setText("系统消息");
		}

		holder.dateView.setText(item.getDateline());
	}

}
