/*
 * Host screen that shows exactly one fragment, chosen from the launching intent's extras. A
 * non-null "fid" string picks the community fragment and passes the id on. Failing that,
 * "isGoodCourse" true picks the course fragment, and otherwise the expert-question fragment is
 * used; both of those get "isActivity" true. On KitKat and above the status bar is made
 * translucent and tinted with the app's status bar color. Analytics sessions follow onResume and
 * onPause.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.braleno.garvovia.fragment.ExpertQuestionFragment;
import com.braleno.garvovia.fragment.GoodCourseFragment;
import com.braleno.garvovia.fragment.activity.CommunityFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class MainFragmentActivity extends FragmentActivity {
    private String fragmentId;
    private boolean isGoodCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_task);

        // getStringExtra returns null when the extra is absent. That null is what
        // initContentFragment tests to skip the community branch.
        fragmentId = this.getIntent().getStringExtra("fid");
        isGoodCourse = this.getIntent().getBooleanExtra("isGoodCourse", false);
        initContentFragment();

        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older versions keep the normal status
        // bar. The tint manager is set up in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit, leaving every other window flag as
            // it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changing the flags on the returned params does not affect the window until they are
        // written back here.
        win.setAttributes(winParams);
    }

    private void initContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A "fid" extra wins even if "isGoodCourse" is also true. An intent with neither extra
        // falls through to the expert-question fragment.
        if (fragmentId != null) {
            CommunityFragment fragment = new CommunityFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("fid", fragmentId);
            fragment.setArguments(bundle);
            // replace clears whatever the container holds, so the screen always shows exactly one
            // fragment.
            transaction.replace(R.id.fragment, fragment);
            transaction.commit();
        } else if (isGoodCourse) {
            GoodCourseFragment fragment = new GoodCourseFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isActivity", true);
            fragment.setArguments(bundle);
            transaction.replace(R.id.fragment, fragment);
            transaction.commit();
        } else {
            ExpertQuestionFragment fragment = new ExpertQuestionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isActivity", true);
            fragment.setArguments(bundle);
            transaction.replace(R.id.fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
