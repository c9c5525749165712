package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.fragment.expert.ExpertMyFocusFragment;
import com.braleno.garvovia.view.ViewPagerIndicator;

import java.util.Arrays;

import org.b.g_2;
import org.b.h.a.a_2;
import org.b.h.a.b_2;
import org.b.h.a.c_2;

@a_2(a = R.layout.activity_expert_my_focus)
public class ExpertMyFocusActivity extends FragmentActivity {

    public final static String[] tabTitles = new String[]{
            "", ""
    };
    private FragmentPagerAdapter mAdapter;
    @c_2(a = R.id.view_pager)
    private ViewPager viewPager;
    private ExpertMyFocusFragment[] fragments = new ExpertMyFocusFragment[tabTitles.length];
    @c_2(a = R.id.tab_indicator)
    private ViewPagerIndicator tabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_2.f().a(this);
        setupPageListener();
        setupTabsAndPager();

        Navigator.setupStatusBar(this);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupTabsAndPager() {
        tabIndicator.setTabItemTitles(Arrays.asList(tabTitles));
        for (int i = 0; i < tabTitles.length; i++) {
            switch (i) {
                case 0:
                    fragments[i] = ExpertMyFocusFragment.newInstance(tabTitles[i], "");
                    break;
                case 1:
                    fragments[i] = ExpertMyFocusFragment.newInstance(tabTitles[i], "");
                    break;
            }
        }

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        tabIndicator.setViewPager(viewPager, 0);
    }

    @b_2(
            a = R.id.back
    )
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.a(this);
    }
}
