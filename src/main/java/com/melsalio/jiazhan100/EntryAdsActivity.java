/*
 * Shows a splash ad from a locally stored image with a countdown, then opens the home screen.
 * onCreate first resets the first-load flags when the app version has increased and reads the
 * stored focus grade. It then shows the image, sets a click handler chosen by the stored entry
 * type, and starts the countdown. Tapping an ad of type "2" or "3" opens a post or link screen and
 * finishes. Otherwise, the end of the countdown or a tap on it calls enterApp, and autoJumpPending
 * lets only the first of these two triggers through. enterApp routes by focus grade to the main
 * screen or the grade chooser.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.CountDownView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import com.umeng.analytics.MobclickAgent;

public class EntryAdsActivity extends Activity implements View.OnClickListener {
    /**
     * Cleared by whichever comes first, the countdown ending or a tap on the countdown, so
     * enterApp runs only once.
     */
    private boolean autoJumpPending = true;
    private CountDownView countDownView;
    private String focusGrade;
    private boolean clickedAd = false;   // 是否点击了广告图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_ads);
        // Must run before initAds because it loads focusGrade, which goHome reads when the
        // countdown ends.
        checkVersion();
        initAds();
    }

    private void initAds() {
        // The image sits in app-specific external storage. If the file is absent, opening the
        // stream fails, the exception is printed, and the ImageView shows no bitmap.
        final File adsFile = new File(getExternalFilesDir(null), "entry_ads.jpg");

        final String entryParam = SharedPrefs.getPrefString(this, "entry_param", "");
        final String entryTitle = SharedPrefs.getPrefString(this, "entry_title", "");
        // Defaults to "1", which the click handler treats as an ad that does nothing when tapped.
        final String entryType = SharedPrefs.getPrefString(this, "entry_type", "1");

        ImageView adImageView = (ImageView) findViewById(R.id.iv_ads);
        try {
            adImageView.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(adsFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (entryType) {
                    case "2":   // 帖子
                        // Marks the ad as taken, so a later countdown end does not also call
                        // goHome.
                        clickedAd = true;
                        Intent pushDetailActivity = new Intent(EntryAdsActivity.this, WebActivity.class);
                        String uid = SharedPrefs.getConfigString(EntryAdsActivity.this, "new_uid", "");
                        pushDetailActivity.putExtra("fromPushReceiver", true);
                        pushDetailActivity.putExtra("tid", entryParam);  // 帖子tid
                        pushDetailActivity.putExtra("uid", uid);
                        pushDetailActivity.putExtra("isShowMyReply", "-1");
                        pushDetailActivity.putExtra("title", entryTitle);

                        startActivity(pushDetailActivity);
                        finish();
                        break;
                    case "3":   // 链接
                        clickedAd = true;
                        Intent takePsdGetScore = new Intent(EntryAdsActivity.this, TakePassWord.class);
                        takePsdGetScore.putExtra("fromPushReceiver", true);
                        takePsdGetScore.putExtra("url", entryParam);
                        takePsdGetScore.putExtra("title", entryTitle);
                        startActivity(takePsdGetScore);
                        finish();
                        break;

                    case "1":
                    default:
                        // Type "1" or any unknown type ignores the tap and leaves the countdown to
                        // move on.
                        clickedAd = false;
                        break;
                }
            }
        });

        // Ending the countdown and tapping it share the autoJumpPending guard, so only the first
        // of the two calls enterApp.
        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        countDownView.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish2() {
                if (!autoJumpPending) {
                    return;
                }
                autoJumpPending = false;
                enterApp();
            }
        });

        countDownView.startCountDown();
        countDownView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down_view:
                if (!autoJumpPending) {
                    return;
                }
                autoJumpPending = false;
                enterApp();
                break;

            default:
                break;
        }
    }

    private void enterApp() {
        if (!clickedAd) {
            // goHome runs in both branches; the branch only decides whether a default city is
            // stored first when the location was not resolved.
            if (AppStart.locationResolved) {
                goHome();
            } else {
                // 武汉
                SharedPrefs.putConfigString(EntryAdsActivity.this, "city", "027");
                goHome();
            }
        }
    }

    /**
     * 检查应用的版本信息
     */
    private void checkVersion() {
        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");
        // 获取软件的版本号
        try {
            int currentVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
            // The stored version defaults to 0, so a fresh install counts as an upgrade. For
            // example, with stored 3 and installed 4, the four first-load flags are reset and 4 is
            // stored, so the next start on version 4 skips this block.
            if (SharedPrefs.getFirstLoadInt(this, "version", 0) < currentVersion) {
                // 用户更新app之后，重新记录首次进入的状态
                SharedPrefs.putFirstLoadBoolean(this, "news_first_load", true);
                SharedPrefs.putFirstLoadBoolean(this, "community_first_load", true);
                SharedPrefs.putFirstLoadBoolean(this, "expert_first_load", true);
                SharedPrefs.putFirstLoadBoolean(this, "school_first_load", true);
                // 保存当前版本号
                SharedPrefs.putFirstLoadInt(this, "version", currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void goHome() {
        // A non-empty stored grade goes straight to the main screen, and an empty one sends the
        // user to choose a grade first; both paths finish this splash.
        if (!TextUtils.isEmpty(focusGrade)) {
            Intent intent = new Intent(EntryAdsActivity.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, ChooseFocusGradeActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics agent, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); 
    }
}
