/*
 * Hosts three TodayViewFragment tabs in a ViewPager linked to a TabLayout, all for one grade id.
 * That id comes from the "gradeId" extra or, if missing, the saved "focus_grade" preference. Each
 * fragment is created once with a type of 1, 2 or 3 (the tab index plus one), and the pager
 * adapter returns these same instances. The pager opens on the second tab.
 */
package com.melsalio.jiazhan100;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.fragment.list.TodayViewFragment;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_today_view)
public class TodayViewActivity extends BaseActivity {
    /**
     * Tab labels. Their count also sets how many fragments initViewPager creates, and index i maps
     * to fragment type i + 1.
     */
    public static final String[] TAB_TITLES = new String[]{"推荐", "看点", "板块"};

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private String gradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        initGradeId();
        initViewPager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initGradeId() {
        gradeId = getIntent().getStringExtra("gradeId");
        if (TextUtils.isEmpty(gradeId)) {
            gradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Example: the middle tab, index 1, gets type 2.
            fragments.add(TodayViewFragment.newInstance(i + 1, gradeId));
        }
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 is more than the two neighbours any page has among three tabs, so all
        // fragments stay loaded while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Index 1 selects the middle tab rather than the first.
        viewPager.setCurrentItem(1);
    }

    @Event(value = R.id.back)
    private void click(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
