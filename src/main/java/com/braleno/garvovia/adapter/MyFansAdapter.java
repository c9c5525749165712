/*
 * Lists a user's fans with names and avatars, reusing rows through a holder kept in the view tag.
 * Tapping an avatar opens OtherUserActivity for that fan's uid. addFans appends pages of results
 * to the same list and refreshes once.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.OtherUserActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.MyFansInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class MyFansAdapter extends BaseAdapter {
	protected Context context;
	protected List<MyFansInfo.Success_response> fans;
	protected LayoutInflater inflater;
	private boolean following = true;

	public MyFansAdapter(Context context, List<MyFansInfo.Success_response> fans) {
		this.context = context;
		this.fans = fans;
		this.inflater = LayoutInflater.from(context);
	}

	public final class MyFansViewHolder {
		public ImageView statusButton;
		public CircleImageView avatarView;
		public TextView nameView;
	};

	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyFansViewHolder holder = null;

		if (convertView == null) {
			holder = new MyFansViewHolder();
			convertView = inflater.inflate(R.layout.my_follow_item, null);
			holder.statusButton = (ImageView) convertView.findViewById(R.id.follow_status_btn);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.follow_user_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.follow_uname);
			convertView.setTag(holder);
		} else {
			holder = (MyFansViewHolder) convertView.getTag();
		}

		final MyFansInfo.Success_response fan = fans.get(position);

		holder.nameView.setText(fan.getUsername());
		// The default user image shows both while loading and when the load fails.
		ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, fan.getAvatar(), holder.avatarView);

		// The follow status button from the shared row layout is always hidden in this list.
		holder.statusButton.setVisibility(View.GONE);

		/**
		 * 点击头像：个人资料
		 */
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OtherUserActivity.class);
				// setFlags replaces any flags already on the intent, leaving only
				// FLAG_ACTIVITY_CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The target activity reads the uid under the key "Uid".
				intent.putExtra("Uid",fan.getUid());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public void addFans(List<MyFansInfo.Success_response> fans) {
		// A null page is ignored. Otherwise every element is appended in order, then one notify
		// redraws the list.
		if (fans != null) {
			for (int i = 0; i < fans.size(); i++) {
				this.fans.add(fans.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public List<MyFansInfo.Success_response> getFans() {
		return fans;
	}

}
