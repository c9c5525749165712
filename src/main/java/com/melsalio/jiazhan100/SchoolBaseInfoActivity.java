/*
 * Shows one kind of school information under a title bar. The intent's type picks the fragment: 1
 * gives SchoolInfoFragment, and anything else, including a missing extra, gives
 * SchoolNewsFragment; the school id goes to it in its arguments. On KitKat and later the status
 * bar is made translucent, and it is tinted with the app colour. Resume and pause are reported to
 * the analytics agent.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleno.garvovia.fragment.school.SchoolInfoFragment;
import com.braleno.garvovia.fragment.school.SchoolNewsFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class SchoolBaseInfoActivity extends FragmentActivity {
    private int schoolId;
    private int infoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_base_info);
        schoolId = getIntent().getIntExtra("schoolId", 0);
        infoType = getIntent().getIntExtra("type", 0);
        initViews();
        showFragment();
        // The translucent flag lets the tint view drawn by SystemBarTintManager below show behind
        // the status bar; the flag exists from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        // Tint the status bar with the app colour
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("schoolName"));
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("schoolId", schoolId);
        if (infoType == 1) {
            SchoolInfoFragment fragment = new SchoolInfoFragment();
            fragment.setArguments(bundle);
            // replace swaps out whatever sits in the container, so a fragment restored there after
            // recreation is replaced by this new one.
            ft.replace(R.id.fragment, fragment);
        } else {
            SchoolNewsFragment fragment = new SchoolNewsFragment();
            fragment.setArguments(bundle);
            ft.replace(R.id.fragment, fragment);
        }
        ft.commit();
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent status bit and leaves the other window flags as
            // they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
