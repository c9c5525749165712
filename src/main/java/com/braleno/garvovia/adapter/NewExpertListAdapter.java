/*
 * RecyclerView adapter that lists experts with avatar, name, title, description and answer count.
 * Rows are always NewExpertViewHolder instances, which lets onBindViewHolder cast the holder and
 * hand off to bindViewHolder. The adapter is each row's click listener: it recovers the position
 * from the row tag and calls the registered OnItemClickListener.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.List;

public class NewExpertListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private Context context ;
	public List<NewExpertListInfo> expertList ;
	private OnItemClickListener listener;
	
	public NewExpertListAdapter(Context context ,List<NewExpertListInfo> expertList) {
		this.context = context ;
		this.expertList = expertList;
	}
	
	@Override
	public NewExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_new_expert_list, parent , false);
		view.setOnClickListener(this);
		return new NewExpertViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates NewExpertViewHolder,
		// whatever the view type.
		bindViewHolder((NewExpertViewHolder)holder,position);
		
	}

	@Override
	public int getItemCount() {
		return expertList.size();
	}
	
	public void bindViewHolder(NewExpertViewHolder holder, int position) {
		// The same default user icon is passed as both the placeholder and the error image.
		ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user,R.mipmap.ic_default_user,expertList.get(position).getAvatar(), holder.avatarView);
		holder.nameView.setText(expertList.get(position).getTitle());
		holder.titleView.setText(expertList.get(position).getContent());
		holder.descriptionView.setText(expertList.get(position).getBrief());
		// E.g. 12 comments gives "已有12个回答".
		holder.answerView.setText("已有"+expertList.get(position).getComments()+"个回答");
		// Read back in onClick; it holds the position from the most recent bind.
		holder.itemView.setTag(position);
	}
	
	class NewExpertViewHolder extends RecyclerView.ViewHolder {
		
		CircleImageView avatarView ;
		TextView nameView ;
		TextView titleView ;
		TextView descriptionView ;
		TextView answerView ;
		
		public NewExpertViewHolder(View view) {
			super(view);
			avatarView = (CircleImageView)view.findViewById(R.id.expert_avatar);
			nameView = (TextView)view.findViewById(R.id.expert_name);
			titleView = (TextView)view.findViewById(R.id.expert_title);
			descriptionView = (TextView)view.findViewById(R.id.expert_description);
			answerView = (TextView)view.findViewById(R.id.expert_answer);
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// Taps before a listener is set are ignored.
			listener.onItemClick(view, (int) view.getTag());
		}

	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
