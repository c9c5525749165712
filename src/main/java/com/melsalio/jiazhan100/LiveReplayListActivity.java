/*
 * Shows a two-tab pager of replay lists, one LiveReplayListFragment per tab, with a tab indicator
 * that follows the pager while it scrolls. onCreate binds the views, hooks the scroll listener,
 * then initContent reads the intent extras, builds the fragments and adapter and picks the
 * starting tab. Last, the status bar is made translucent and tinted. The "type" extra doubles as
 * the index of the first visible tab, so 0 opens "微课" and 1 opens "直播".
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.fragment.course.LiveReplayListFragment;
import com.braleno.garvovia.view.ViewPagerIndicator;

import java.util.Arrays;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 微课堂宝贝课表界面, tab 切换
 */

public class LiveReplayListActivity extends FragmentActivity {
    /**
     * Read from the "isMyCourse" extra, default false, and passed unchanged to both fragments.
     */
    private boolean isMyCourse;
    /**
     * Also used as the starting page index for both the pager and the indicator.
     */
    private int type; // 0=微课堂,1=直播
    private static final int unsetValue = -1;

    @ViewInject(R.id.tab_indicator)
    private ViewPagerIndicator tabIndicator;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    public static final String[] tabTitles = { "微课", "直播" };

    /**
     * Holds one prebuilt fragment per title. The adapter hands out these same instances by
     * position, so the array length must match tabTitles.
     */
    private LiveReplayListFragment[] fragments = new LiveReplayListFragment[tabTitles.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_replay_list);

        // Binds the @ViewInject fields. It must follow setContentView and come before
        // setupViewPager, which uses viewPager and tabIndicator.
        x.view().inject(this);

        // viewPager, tabIndicator
        setupViewPager();

        initContent();

        // The translucent flag exists only from KitKat on, so older devices skip it but still get
        // the tint manager below.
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
        // Setting ORs the flag into the window flags and clearing ANDs them with its complement,
        // so other flags are left untouched. setAttributes then applies the change.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page index and fractional offset to the indicator so it tracks the
                // drag. For example, the values are position 0 with offset 0.5 when halfway to the
                // second tab.
                tabIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initContent() {
        isMyCourse = getIntent().getBooleanExtra("isMyCourse", false);
        type = getIntent().getIntExtra("type", 0);
        tabIndicator.setTabItemTitles(Arrays.asList(tabTitles));

        // Tab 0 gets 2 as the third argument and tab 1 gets 1, while both get -1 as the last
        // argument.
        for (int i = 0; i < tabTitles.length; i++) {
            switch (i) {
            case 0:
                fragments[i] = LiveReplayListFragment.newInstance(tabTitles[i], isMyCourse, 2, -1);
                break;
            case 1:
                fragments[i] = LiveReplayListFragment.newInstance(tabTitles[i], isMyCourse, 1, -1);
                break;
            }
        }
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // The pager and the indicator are both given type, so they start on the same tab.
        viewPager.setCurrentItem(type);
        tabIndicator.setViewPager(viewPager, type);
    }

    @Event({ R.id.back })
    private void click(View v) {
        switch (v.getId()) {
        case R.id.back:
            // Back only closes this screen and returns no result.
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent sees each period this screen is
        // in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
