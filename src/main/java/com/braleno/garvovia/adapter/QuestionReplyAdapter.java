/*
 * Shows the replies to a question in a RecyclerView, each one either as text mixed with inline
 * images or as a playable voice clip. Text replies are split on JZ100IMG tags into TextViews and
 * ImageViews, and these are rebuilt on every bind. Voice replies all play through the static
 * AudioPlayer. Every voice animation that gets bound is kept in a list, so starting one clip can
 * stop the animations of the others. The public replies list is read directly at bind time and on
 * click, so changes to it must be followed by the usual RecyclerView notify calls.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.QuestionDetailAllInfo;
import com.braleno.garvovia.util.AudioPlayer;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionReplyAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Read by index in bindViewHolder and in the tap handlers; getItemCount returns its size.
     */
    public ArrayList<QuestionDetailAllInfo.QuestionReplyInfo> replies;

    /**
     * Gets one entry each time a voice reply is bound, rebinds included. stopAnimations walks the
     * whole list.
     */
    private ArrayList<AnimationDrawable> animations;

    public QuestionReplyAdapter(Context context, ArrayList<QuestionDetailAllInfo.QuestionReplyInfo> replies) {
        this.context = context;
        this.replies = replies;
        animations = new ArrayList<AnimationDrawable>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is inflated from item_question_recycleview.
        return createReplyViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This cast holds because onCreateViewHolder only ever creates ReplyViewHolder.
        bindViewHolder((ReplyViewHolder) holder, position);
    }

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {

        // With a null root, the root layout parameters in the XML are not used, so the
        // RecyclerView's layout manager supplies default ones.
        return new ReplyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_question_recycleview, null));
    }

    public void bindViewHolder(final ReplyViewHolder holder, final int position) {

        //回答者
        holder.authorText.setText(replies.get(position).getDp_author());
        // Only type 1 is treated as text; any other value takes the voice branch.
        if (replies.get(position).getDp_type() == 1) {
            //文字回答
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.audioLayout.setVisibility(View.GONE);
            // Clearing first is needed because a recycled holder still holds the views added for
            // another reply.
            holder.contentLayout.removeAllViews();// 先清除所有view

            ArrayList<String> subStrs = new ArrayList<String>();

            // Each match is the text before one image tag plus that tag.
            // "ab<JZ100IMG>u1</JZ100IMG>c<JZ100IMG>u2</JZ100IMG>d" yields
            // "ab<JZ100IMG>u1</JZ100IMG>" and "c<JZ100IMG>u2</JZ100IMG>"; the trailing "d" is not
            // matched. '.' also matches line breaks.
            Matcher matcher = Pattern.compile(
                    ".*?<\\bJZ100IMG>.*?</JZ100IMG\\b>", Pattern.DOTALL).matcher(replies.get(position).getDp_comment());

            while (matcher.find()) {
                subStrs.add(matcher.group());
            }


            // With no image tag at all, the whole comment goes into a single TextView.
            if (subStrs.size() == 0) {

                TextView tv = new TextView(context);
                tv.setText(replies.get(position).getDp_comment());
                tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                holder.contentLayout.addView(tv);


            } else {

                for (String subStr : subStrs) {

                    // Splitting on the opening tag turns "ab<JZ100IMG>u1</JZ100IMG>" into ["ab",
                    // "u1</JZ100IMG>"]; the closing tag is then stripped, leaving the URL "u1".
                    String[] tempstr = subStr.split("<\\bJZ100IMG>");

                    // A match that begins with the tag splits to ["", "u1</JZ100IMG>"], so only an
                    // image is added. Otherwise the text comes first, then the image.
                    if (TextUtils.isEmpty(tempstr[0])) {

                        String imgUrl = tempstr[1].replace("</JZ100IMG>", "");
                        ImageView imageView = new ImageView(context);
                        ImageLoader2.load(context, imgUrl, imageView);
                        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        holder.contentLayout.addView(imageView);

                    } else {

                        TextView tv = new TextView(context);

                        tv.setText(tempstr[0]);

                        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                        holder.contentLayout.addView(tv);

                        String imgUrl = tempstr[1].replace("</JZ100IMG>", "");
                        ImageView imageView = new ImageView(context);
                        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        ImageLoader2.load(context, imgUrl, imageView);
                        holder.contentLayout.addView(imageView);
                    }


                }

                // Text after the last closing tag is never matched by the pattern, so it is added
                // here as a final TextView. For "...u2</JZ100IMG>d", the last piece of the split
                // is "d".
                if (!(replies.get(position).getDp_comment().endsWith("</JZ100IMG>"))) {
                    String[] lastStr = replies.get(position).getDp_comment().split("</JZ100IMG\\b>");
                    String string = lastStr[lastStr.length - 1];
                    TextView one = new TextView(context);
                    one.setText(string);
                    one.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    holder.contentLayout.addView(one);

                }
            }


        } else {
            //语音回答
            holder.contentLayout.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The voiceImage background must be an AnimationDrawable for this cast to succeed.
            final AnimationDrawable voice = (AnimationDrawable) holder.voiceImage.getBackground();
            animations.add(voice);
            // The duration is followed by two single quotes, so 15 shows as "15''".
            holder.durationText.setText(replies.get(position).getDp_duration() + "''");
            holder.audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping a clip that is playing stops the audio and resets the animation to
                    // frame 0. Tapping an idle clip first stops every other running animation and
                    // shows the loading image; its own animation starts only once the player
                    // reports that it is prepared.
                    if (voice.isRunning()) {
                        AudioPlayer.stop();
                        voice.stop();
                        voice.selectDrawable(0);
                    } else {
                        stopAnimations();

                        holder.loadingImage.setVisibility(View.VISIBLE);

                        // The position captured at bind time is used to look up the voice address
                        // when the row is tapped.
                        AudioPlayer.play(replies.get(position).getDp_voice_addr(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                voice.stop();
                                voice.selectDrawable(0);
                            }
                        }, new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // The loading image is hidden only here, after preparation, so it
                                // stays visible while the clip loads.
                                voice.start();
                                holder.loadingImage.clearAnimation();
                                holder.loadingImage.setVisibility(View.GONE);
                            }
                        });
                    }


                }
            });

        }

        //回答时间
        holder.timeText.setText(replies.get(position).getDp_dateline());
        // 头像
        ImageLoader2.load(context, replies.get(position).getDp_avatar(), holder.avatarView);


        // The last row hides its divider with INVISIBLE, so the divider still takes up its space.
        if (position == replies.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops each running animation in the list and resets it to its first frame. It does not stop
     * AudioPlayer itself.
     */
    public void stopAnimations() {

        if (animations == null || animations.size() == 0) {

            return;
        }

        for (AnimationDrawable animation : animations) {
            if (animation.isRunning()) {

                animation.stop();
                animation.selectDrawable(0);

            }
        }

    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class ReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView authorText;
        private LinearLayout contentLayout;
        private RelativeLayout audioLayout;
        private TextView timeText;
        private CircleImageView avatarView;
        private View dividerView;
        private ImageView voiceImage;
        private TextView durationText;
        private ImageView loadingImage;

        public ReplyViewHolder(View itemView) {

            super(itemView);

            authorText = itemView.findViewById(R.id.name);
            contentLayout = itemView.findViewById(R.id.content);
            audioLayout = itemView.findViewById(R.id.audio_content);
            // This id comes from the com.zhihu.matisse R class, not from the app's own R.
            timeText = itemView.findViewById(com.zhihu.matisse.R.id.time);
            avatarView = itemView.findViewById(R.id.avatar);
            dividerView = itemView.findViewById(R.id.divider_line);
            voiceImage = itemView.findViewById(R.id.iv_voice_img);
            durationText = itemView.findViewById(R.id.tv_audio_duration);
            loadingImage = itemView.findViewById(R.id.iv_loading);
        }
    }
}
