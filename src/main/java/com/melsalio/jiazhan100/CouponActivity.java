/*
 * Shows the user's coupons in three swipeable tabs: unused, used and expired. The pager adapter
 * creates a CouponListFragment for each tab position. onCreate injects the views, reads whether
 * the screen was opened through a URL scheme, and then links the pager to the tab strip. Both back
 * paths follow one rule: when opened from a URL scheme, they first launch the welcome screen or
 * the main screen, depending on whether a focus grade is stored, and then finish.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.fragment.CouponListFragment;
import com.braleno.garvovia.util.SharedPrefs;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends AppCompatActivity {

    /**
     * The array length sets the page count, and each entry becomes a tab label through
     * getPageTitle, so adding a title adds a page.
     */
    private String[] titles = {"未使用", "已使用", "已失效"};
    private CouponPagerAdapter pagerAdapter;

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * Set only from the "fromUrlScheme" intent extra; it stays false when the intent carries no
     * extras.
     */
    private boolean fromUrlScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before setupViewPager, which uses the injected viewPager and
        // tabLayout.
        x.view().inject(this);
        Bundle bundle = getIntent().getExtras();
       if (bundle != null) {
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
        }
        setupViewPager();
        Navigator.setupStatusBar(this);
    }

    private void setupViewPager() {
        pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every tab's fragment alive, so switching tabs
        // does not rebuild the lists.
        viewPager.setOffscreenPageLimit(3);
        // Tab labels are read from the adapter's getPageTitle, so this call must follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Event(value = R.id.back)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (fromUrlScheme) {
                    Intent intent = new Intent();
                    // An empty stored focus grade leads to the welcome screen, and any stored
                    // grade leads to the main screen.
                    if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                        intent.setClass(this, WelcomeActivity.class);
                    } else {
                        intent.setClass(this, MainActivity.class);
                    }
                    startActivity(intent);
                }

                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as the back button handler, so the two must be changed together.
        if (fromUrlScheme) {
            Intent intent = new Intent();
            if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                intent.setClass(this, WelcomeActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
            }
            startActivity(intent);
        }

        finish();
    }

    public class CouponPagerAdapter extends FragmentStatePagerAdapter {

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every tab passes the same first argument, 1; only the tab position differs.
            return CouponListFragment.newInstance(1, position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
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
