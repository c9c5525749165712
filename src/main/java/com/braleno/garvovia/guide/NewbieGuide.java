/*
 * Shows a one-time onboarding overlay for one page. The constructor creates a GuideBuilder with
 * the page as its mode, and callers then add target views. show, showWithDelay or showWithListener
 * record the page as shown in shared preferences. After the delay, they add that page's fixed
 * images and display the overlay. isShown reads the record, so callers can decide whether to show
 * the guide at all.
 */
package com.braleno.garvovia.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.util.ScreenUtil;

/**
 * 新手引导
 */
public class NewbieGuide {
    /**
     * Holds the per-page flags, keyed by PREFS_NAME followed by the page number.
     */
    private SharedPreferences prefs;
    private static final String PREFS_NAME = "newbie_guide";

    /**
     * Page ids choose the image layout in showWithDelay and the highlight padding in MaskView.
     * PAGE_NONE and unlisted values show nothing, but they are still recorded as shown.
     */
    public static final int PAGE_NONE = 0;
    public static final int PAGE_EXPERT = 1;
    public static final int PAGE_SCHOOL = 2;
    public static final int PAGE_COMMUNITY = 3;
    public static final int PAGE_NEWS = 4;
    public static final int PAGE_COURSE = 5;
    public static final int PAGE_COLLECTION = 6;
    public static final int PAGE_QUESTION = 8;
    public static final int PAGE_NEWS_COMMUNITY = 9;
    public static final int PAGE_NEWS_MY = 10;


    private GuideBuilder guide;
    private Activity activity;
    private int page;

    public NewbieGuide(Activity context, int page) {
        guide = new GuideBuilder(context, page);
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
        this.activity = context;
        this.page = page;
    }

    //添加高亮显示的view
    public NewbieGuide addTarget(View target, int shape) {
        guide.addTarget(target, shape);
        return this;
    }

    public void show() {
        showWithDelay(0);
    }

    public void showWithListener(int paramDelay, GuideBuilder.GuideListener paramGuideListener, View... target) {
        // A null listener leaves the builder's current listener unchanged.
        if (null != paramGuideListener) {
            guide.setListener(paramGuideListener);
        }
        showWithDelay(paramDelay, target);
    }

    public void showWithDelay(int paramDelay, final View... target) {
        // The page is marked before the delay, so it stays marked even if the delayed run never
        // displays anything.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_NAME + page, false);
        editor.apply();
        // A Handler made without a Looper uses the calling thread's Looper, so this must be called
        // on a thread that has one. The run starts after paramDelay milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each case adds fixed images and then shows the overlay. The offsets are
                // converted from dp by ScreenUtil and then placed by the sign rules of
                // createLayoutParams.
                switch (page) {
                    case PAGE_EXPERT:
                        // 添加文字和手势图片
                        guide.addImage(R.mipmap.expert_text_leading, ScreenUtil.dp2px(activity, -20), ScreenUtil.dp2px(activity, 130))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, -40), ScreenUtil.dp2px(activity, 230))
                                .addImage(R.mipmap.hand_leading, ScreenUtil.dp2px(activity, -50), ScreenUtil.dp2px(activity, 50))
                                .show();
                        break;
                    case PAGE_SCHOOL:
                        // Requires at least one view in target. Images are placed from target[0]'s
                        // on-screen position, so that view must be laid out when this runs.
                        guide.addImageRightOf(R.mipmap.school_text_leading, target[0], false)
                                .addImageRightOf(R.mipmap.leading_known, target[0], false)
                                .addImageRightOf(R.mipmap.hand_down_left, target[0], true)
                                .show();
                        break;
                    case PAGE_COMMUNITY:
                        guide.addImage(R.mipmap.community_text_leading, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 180))
                                .addImage(R.mipmap.hand_leading, ScreenUtil.dp2px(activity, -20), ScreenUtil.dp2px(activity, 50))
                                .show();
                        break;
                    case PAGE_NEWS:
                        guide.addImage(R.mipmap.news_text_leading, ScreenUtil.dp2px(activity, -20), ScreenUtil.dp2px(activity, 130))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, -40), ScreenUtil.dp2px(activity, 200))
                                .addImage(R.mipmap.hand_leading, ScreenUtil.dp2px(activity, -50), ScreenUtil.dp2px(activity, 50))
                                .show();
                        break;
                    case PAGE_COURSE:
                        guide.addImage(R.mipmap.course_text_leading, ScreenUtil.dp2px(activity, -20), ScreenUtil.dp2px(activity, 130))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, -45), ScreenUtil.dp2px(activity, 180))
                                .addImage(R.mipmap.hand_leading, ScreenUtil.dp2px(activity, -50), ScreenUtil.dp2px(activity, 50))
                                .show();
                        break;
                    case PAGE_COLLECTION:
                        guide.addImage(R.mipmap.collection_text_leading, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 450))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 370))
                                .addImage(R.mipmap.hand_down_leading, ScreenUtil.dp2px(activity, -20), ScreenUtil.dp2px(activity, 500))
                                .show();
                        break;
                    case PAGE_QUESTION:
                        guide.addImage(R.mipmap.question_text_leading, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 130))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 230))
                                .addImage(R.mipmap.hand_leading, ScreenUtil.dp2px(activity, -50), ScreenUtil.dp2px(activity, 50))
                                .show();
                        break;
                    case PAGE_NEWS_COMMUNITY:
                        // Same requirement as PAGE_SCHOOL, but images are placed to the left of
                        // target[0].
                        guide.addImageLeftOf(R.mipmap.news_community_leading, target[0], false)
                                .addImageLeftOf(R.mipmap.leading_known, target[0], false)
                                .addImageLeftOf(R.mipmap.hand_leading, target[0], true)
                                .show();
                        break;
                    case PAGE_NEWS_MY:
                        guide.addImage(R.mipmap.news_my_leading, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 450))
                                .addImage(R.mipmap.leading_known, ScreenUtil.dp2px(activity, 0), ScreenUtil.dp2px(activity, 370))
                                .addImage(R.mipmap.hand_down_leading, ScreenUtil.dp2px(activity, -50), ScreenUtil.dp2px(activity, 500))
                                .show();
                        break;
                    default:
                        break;

                }
            }
        }, paramDelay);
    }

    /**
     * Returns true while no flag exists for the page and false once showWithDelay has stored it.
     */
    public static boolean isShown(Activity paramActivity, int page) {
        SharedPreferences settings = paramActivity.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(PREFS_NAME + page, true);
    }

}
