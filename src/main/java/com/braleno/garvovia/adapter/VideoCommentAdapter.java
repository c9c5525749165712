/*
 * Shows video comments through BaseQuickAdapter with reviewer, time, text, star rating and avatar.
 * An optional reply line shows the replier's name in the accent color, followed by the reply.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.VideoCommentInfo;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;
import com.braleno.garvovia.widget.CircleImageView;
import com.braleno.garvovia.widget.StarLayout;

import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoCommentAdapter extends BaseQuickAdapter<VideoCommentInfo, BaseViewHolder> {

	private Context context;

	public VideoCommentAdapter(Context context, List<VideoCommentInfo> data) {
		super(R.layout.item_video_comment, data);
		this.context = context;
	}

	@Override protected void convert(BaseViewHolder helper, VideoCommentInfo item) {
		helper.setText(R.id.tv_reviewer, item.getUsername())
			.setText(R.id.tv_comment_time, item.getDateline())
			.setText(R.id.tv_comment_content, item.getComment());
		StarLayout starLayout = helper.getView(R.id.layout_star);
		// The star layout here only displays the rating and does not react to taps.
		starLayout.setClickable(false);
		starLayout.setStarLevel(item.getStars());
		CircleImageView imageView = helper.getView(R.id.iv_avatar);
		ImageLoader2.load(context, item.getAvatar(), imageView);
		// TextUtils.isEmpty covers both null and "". Both branches set the reply line's
		// visibility, so recycled rows do not keep an old reply.
		if (TextUtils.isEmpty(item.getReply_username())) {
			ViewUtils.setViewVisible(helper, R.id.tv_comment_reply, false);
		} else {
			ViewUtils.setViewVisible(helper, R.id.tv_comment_reply, true);
			String first = item.getReply_username() + ":";
			String second = item.getReply_comment();
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(first).append(second);
			// Example: name "abc" with reply "ok" gives "abc:ok", and the span covers 0 to 4,
			// which is "abc:". Exclusive bounds keep text inserted at either edge uncolored.
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_index)), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			helper.setText(R.id.tv_comment_reply, builder);
		}
	}
}
