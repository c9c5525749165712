/*
 * RecyclerView adapter for a question list using the same item layout as the quick adapter.
 * Answered questions show the expert, avatar, view count and a bottom button. Unanswered ones show
 * only the question text with a waiting suffix. The adapter itself is the click listener of every
 * row: each bind stores the row position in the item view's tag, and onClick reads it back to call
 * the registered OnItemClickListener.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.ArrayList;

public class ExpertQuestionListAdapter extends RecyclerView.Adapter<ExpertQuestionListAdapter.ExpertQuestionViewHolder> implements View.OnClickListener {
	private OnItemClickListener listener;
	private Context context ;
	
	public  ArrayList<ExpertQuestionInfo> questions ;

	public ExpertQuestionListAdapter(Context context , ArrayList<ExpertQuestionInfo> questions) {
		this.questions = questions ;
		this.context = context ;
	}

	@Override
	public ExpertQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_expert_question, parent,false);
		view.setOnClickListener(this);
		return new ExpertQuestionViewHolder(view);
	}

	@Override
	public void onBindViewHolder( ExpertQuestionViewHolder holder , final int position) {
		// An empty or null fid marks a question with no answer yet; TextUtils.isEmpty covers both
		// cases.
		if(TextUtils.isEmpty(questions.get(position).getFid())){ //未回答的问题  左侧的头像 专家名字 seenCount都不显示
			holder.expertNameView.setVisibility(View.GONE);
			holder.avatarView.setVisibility(View.GONE);
			holder.seenCountView.setVisibility(View.GONE);
			holder.watchTextView.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			holder.questionView.setText(questions.get(position).getMessage().trim() + " (等待回答)");
		}
		else {
			// Visibility is restored explicitly, because a recycled holder may have been hidden by
			// the unanswered branch.
			holder.expertNameView.setVisibility(View.VISIBLE);
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.seenCountView.setVisibility(View.VISIBLE);
			holder.watchTextView.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.questionView.setText(questions.get(position).getMessage().trim());
			holder.expertNameView.setText(questions.get(position).getExpert() + " | " + questions.get(position).getBrief());
			ImageLoader2.loadWithPlaceholderAndError(context ,R.mipmap.ic_default_user,R.mipmap.ic_default_user,questions.get(position).getAvatar(),holder.avatarView);
			// A new avatar listener is set on each bind, so it opens the detail screen for the
			// expert of the item at this position.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent(context, ExpertDetailActivity.class);
					mIntent.putExtra("fromQuestionDetail", true);
					mIntent.putExtra("fid",questions.get(position).getFid());
					mIntent.putExtra("eid", questions.get(position).getEid());
					context.startActivity(mIntent);
				}
			});
			holder.seenCountView.setText(questions.get(position).getViewcount() + "人偷看过");
			// This changes the wording only. ispay "0" with cid "68" shows the limited-free text,
			// ispay "0" otherwise shows the two_spring text, and anything else, null included,
			// shows the click-to-see text. There is no isfree case, and the background is not
			// changed here.
			if ("0".equals(questions.get(position).getIspay())) {
				if ("68".equals(questions.get(position).getCid())) {
					holder.watchTextView.setText( context.getResources().getString(R.string.limit_free_to_watch));
				} else {//不可以免费查看
					holder.watchTextView.setText(context.getResources().getString(R.string.two_spring_to_see));
				}
			} else {
				holder.watchTextView.setText(context.getResources().getString(R.string.click_to_see_answer));
			}
		}
		// Stored last, in both branches, so onClick sees the position from the latest bind.
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		return questions.size();
	}

	/**
	 * Looks up each child view once at creation, so binds only set values.
	 */
	public static class ExpertQuestionViewHolder extends RecyclerView.ViewHolder {
		public final TextView questionView ;
		public final TextView expertNameView ;
		public final ImageView avatarView ;
		public final TextView seenCountView ;
		public final RelativeLayout bottomLayout ;
		public final TextView watchTextView ;
		
		public ExpertQuestionViewHolder(View view) {
			super(view);
			questionView = (TextView)view.findViewById(R.id.question);
			expertNameView = (TextView)view.findViewById(R.id.expert_name_and_des);
			avatarView = (ImageView)view.findViewById(R.id.avatar);
			seenCountView = (TextView)view.findViewById(R.id.seen_count);
			bottomLayout = (RelativeLayout)view.findViewById(R.id.rl_bottom);
			watchTextView = (TextView)view.findViewById(R.id.watch_text);
        }
	}
	
	@Override
	public void onClick(View view) {
		if (listener != null) {
			// Taps are ignored until a listener is registered. The tag is unboxed back to the int
			// set in onBindViewHolder.
			listener.onItemClick(view, (int) view.getTag());
		}

	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
