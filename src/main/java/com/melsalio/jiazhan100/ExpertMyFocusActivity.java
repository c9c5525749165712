/*
 * Shows a two-tab screen in which each tab is a page fragment and the tab strip follows the pager
 * as it is swiped. onCreate binds the views, then attaches the scroll listener, then builds the
 * tabs and pager. The fragments are created once into an array that the pager adapter hands out by
 * position. The back view closes the screen, and resume and pause are reported to the analytics
 * library.
 */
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

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_expert_my_focus)
public class ExpertMyFocusActivity extends FragmentActivity {

    /**
     * Its length sets the size of the fragment array and the adapter's page count, so adding a
     * title adds a page.
     */
    public final static String[] tabTitles = new String[]{
            "标签", "行家"
    };
    private FragmentPagerAdapter mAdapter;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Filled in setupTabsAndPager before the adapter is attached; getItem returns these entries by
     * position.
     */
    private ExpertMyFocusFragment[] fragments = new ExpertMyFocusFragment[tabTitles.length];
    @ViewInject(R.id.tab_indicator)
    private ViewPagerIndicator tabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields, and must run first because the two setup calls after it
        // use viewPager and tabIndicator.
        x.view().inject(this);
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
                // Passes the page index and a fraction so the indicator slides smoothly, e.g.
                // halfway from tab 0 to tab 1 gives position 0 and offset 0.5.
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
            // Both cases build a fragment from the tab's own title with an empty second argument.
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
        // Starts the indicator on tab 0 to match setCurrentItem(0) above.
        tabIndicator.setViewPager(viewPager, 0);
    }

    /**
     * The view library routes clicks on the back view to this private method.
     */
    @Event(value = R.id.back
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
        // Paired with MobclickAgent.onPause below so the analytics library records each period the
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
