/*
 * Shows a course's introduction: title, price, lesson count, presenter, a description with inline
 * images, and the avatars of viewers. The data does not come from a request here; it arrives as a
 * sticky EventBus VideoDetailInfoMessage, delivered after xUtils has injected the views in
 * onCreateView. bindData fills the views for each message, and renderDescription splits the
 * description into text and image views at the JZ100IMG tags. The presenter intro collapses to two
 * lines with a toggle when it is longer.
 */
package com.braleno.garvovia.fragment.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.OtherUserActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.message.VideoDetailInfoMessage;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.StringUtils;
import com.braleno.garvovia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.Event;

public class CourseIntroductionFragment extends Fragment {
    private static final String ARG_COURSE_KEY = "param1";
    private static final String ARG_TYPE_KEY = "param2";
    /**
     * Number of lines the presenter description shows when collapsed.
     */
    private static final int SECOND_LEVEL = 2;
    private Context context;
    private String courseId;
    private int sourceType;
    private View rootView;
    private VideoDetailInfo videoDetail;
    @ViewInject(R.id.tv_replay_title)
    private TextView titleView;
    @ViewInject(R.id.tv_replay_price)
    private TextView priceView;
    @ViewInject(R.id.tv_replay_duration)
    private TextView durationView;
    @ViewInject(R.id.iv_presenter)
    private CircleImageView presenterAvatar;
    @ViewInject(R.id.presenter_name)
    private TextView presenterName;
    @ViewInject(R.id.presenter_des)
    private TextView presenterDesc;
    @ViewInject(R.id.replay_des)
    private LinearLayout descContainer;
    @ViewInject(R.id.tv_watch_num)
    private TextView watchNumView;

    /**
     * Parallel to avatarViews by index, so avatar slot i is looked up by avatarIds[i]; both hold
     * four entries.
     */
    private int[] avatarIds = {R.id.iv_avatar1, R.id.iv_avatar2, R.id.iv_avatar3, R.id.iv_avatar4};
    private CircleImageView[] avatarViews = new CircleImageView[4];

    @ViewInject(R.id.ll_watch_people)
    private LinearLayout watchPeopleLayout;

    /**
     * False means collapsed; each click on expandToggle flips it.
     */
    private boolean expanded = false;
    @ViewInject(R.id.iv_open_close)
    private ImageView expandToggle;
    @ViewInject(R.id.layout_tip)
    private LinearLayout priceLayout;


    public static CourseIntroductionFragment newInstance(String courseId, int sourceType) {
        CourseIntroductionFragment fragment = new CourseIntroductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COURSE_KEY, courseId);
        args.putInt(ARG_TYPE_KEY, sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_COURSE_KEY);
            sourceType = getArguments().getInt(ARG_TYPE_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_introduction, container, false);
        x.view().inject(this, rootView);
        // Registers once the views exist, as a sticky message is handled at once, and unregisters in
        // onDestroyView; the two calls must stay paired.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Because the subscription is sticky, the last message posted before registration is delivered
     * at registration, so detail sent before this fragment existed still reaches it; each message
     * rebinds every view.
     */
    @Subscribe(sticky = true)
    public void onVideoDetailMessage(VideoDetailInfoMessage message) {
        videoDetail = message.getVideoDetailInfo();
        bindData();
    }

    /**
     * 数据绑定
     */
    @SuppressLint("SetTextI18n")
    private void bindData() {
        // 标题
        titleView.setText(videoDetail.getTitle());
        // 价格
        priceView.setText("￥ " + StringUtils.trimTrailingZeros(String.valueOf(videoDetail.getPrice())));
        // A zero price hides the whole price layout; the price text is still set.
        if (videoDetail.getPrice() == 0){
            priceLayout.setVisibility(View.GONE);
        }else {
            priceLayout.setVisibility(View.VISIBLE);
        }
        // 课程时长
        durationView.setText(videoDetail.getVods_num() + "节课");
        // 主讲老师
        ImageLoader2.load(context, videoDetail.getAvatar(), presenterAvatar);
        // 主讲老师
        presenterName.setText(videoDetail.getLive_username());
        // 主讲老师简介
        presenterDesc.setMaxLines(Integer.MAX_VALUE);
        // Max lines were reset to unlimited just before this, so the next layout pass measures the
        // full line count, which the listener uses.
        presenterDesc.setText(videoDetail.getIntroduction());
        presenterDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, 5 lines shows the toggle and clamps the text to 2 lines, while 2
                // lines or fewer hides the toggle; the listener removes itself after the first
                // layout pass.
                if (presenterDesc.getLineCount() <= SECOND_LEVEL) {
                    expandToggle.setVisibility(View.GONE);
                } else {
                    expandToggle.setVisibility(View.VISIBLE);
                    presenterDesc.setMaxLines(SECOND_LEVEL);
                }
                presenterDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // 展开或折叠
        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between 2 lines and unlimited lines and swaps the arrow icon to match;
                // requestLayout makes the new height take effect.
                if (expanded) {
                    expanded = false;
                    presenterDesc.setMaxLines(SECOND_LEVEL);
                    presenterDesc.requestLayout();
                    expandToggle.setImageResource(R.mipmap.arrow_down);
                } else {
                    expanded = true;
                    presenterDesc.setMaxLines(Integer.MAX_VALUE);
                    presenterDesc.requestLayout();
                    expandToggle.setImageResource(R.mipmap.arrow_up);
                }
            }
        });
        // 课程简介
        renderDescription();
        // 观看人数、头像
        if (videoDetail.getView_num() == 0) {
            watchPeopleLayout.setVisibility(View.GONE);
        } else {
            watchPeopleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Caps the avatars at four slots: 7 viewers fill 4 slots, while 2 viewers fill slots 0
            // and 1 and leave the others as they were.
            int avatarNum = Math.min(avatarViews.length, videoDetail.getUserArray().size());
            for (int i = 0; i < avatarNum; i++) {
                avatarViews[i] = (CircleImageView) rootView.findViewById(avatarIds[i]);
                String avatarUrl = "https://accounts.example/avatar.php?uid=" + videoDetail.getUserArray().get(i) + "&size=middle";
                ImageLoader2.load(context, avatarUrl, avatarViews[i]);
                final int position = i;
                // These final copies let each click handler keep the viewer index and the detail
                // from this bind.
                final VideoDetailInfo boundDetail = videoDetail;
                avatarViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OtherUserActivity.class);
                        intent.putExtra("Uid", boundDetail.getUserArray().get(position));
                        startActivity(intent);
                    }
                });
            }
            watchNumView.setText("" + videoDetail.getView_num());
        }

    }

    /**
     * 课程简介
     */
    private void renderDescription() {
        // Clears the earlier rendering, so a repeated message does not duplicate the description.
        descContainer.removeAllViews();
        String desc = videoDetail.getDescription();
        ArrayList<String> match = new ArrayList<>();
        // Each match is the shortest run of text that ends in a closed image tag, and DOTALL lets
        // that run span newlines. For example, "Intro<JZ100IMG>u1</JZ100IMG>More" yields one
        // match, "Intro<JZ100IMG>u1</JZ100IMG>", and the trailing "More" is handled below.
        Pattern pattern = Pattern.compile(".*?<\\bJZ100IMG>.*?</JZ100IMG\\b>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(desc);
        while (matcher.find()) {
            match.add(matcher.group());
        }
        if (match.size() == 0) {
            // 不包括img
            TextView textView = new TextView(context);
            textView.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
            textView.setLineSpacing(ScreenUtil.dpToPx(context, 3), 1);
            textView.setText(videoDetail.getDescription());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            descContainer.addView(textView);
        } else {
            // 包括img
            for (String item : match) {
                // Splitting on the opening tag gives the text before it in str[0] and the URL plus
                // the closing tag in str[1], which the replace strips; an empty str[0] means the
                // image comes first.
                String[] str = item.split("<\\bJZ100IMG>");
                if (TextUtils.isEmpty(str[0])) {
                    // img在首位
                    String imgUrl = str[1].replace("</JZ100IMG>", "");
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader2.load(context, imgUrl, imageView);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp);
                    descContainer.addView(imageView);
                } else {
                    TextView textView = new TextView(context);
                    textView.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
                    textView.setLineSpacing(ScreenUtil.dpToPx(context, 3), 1);
                    textView.setText(str[0]);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(lp);
                    descContainer.addView(textView);
                    String imgUrl = str[1].replace("</JZ100IMG>", "");
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp2);
                    ImageLoader2.load(context, imgUrl, imageView);
                    descContainer.addView(imageView);
                }
            }

            // 如果最后一个不是<JZ100IMG>，则添加
            if (!videoDetail.getDescription().endsWith("</JZ100IMG>")) {
                String[] str = videoDetail.getDescription().split("</JZ100IMG\\b>");
                String lastStr = str[str.length - 1];
                TextView textView = new TextView(context);
                textView.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
                textView.setLineSpacing(ScreenUtil.dpToPx(context, 3), 1);
                textView.setText(lastStr);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(lp);
                descContainer.addView(textView);
            }
        }
    }

    /**
     * xUtils binds this handler to the online service view; clicking it opens customer service
     * through Navigator.
     */
    @Event(R.id.tv_online_service)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.tv_online_service:
                // 在线客服
                Navigator.openCustomerService(context);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
