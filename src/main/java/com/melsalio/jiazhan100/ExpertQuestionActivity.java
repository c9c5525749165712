package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.v4.app.ac;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braleno.garvovia.base.ui.ActivityHelper;
import com.braleno.garvovia.view.ViewPagerIndicator;

import java.util.Arrays;

import org.b.g_2;

public class ExpertQuestionActivity extends ac {

    @org.b.h.a.c_2(a = R.id.tab_indicator)
    private ViewPagerIndicator tabIndicator;

    @org.b.h.a.c_2(a = R.id.view_pager)
    private ViewPager viewPager;

    /**
     * The order of this array is the order of the tabs in the indicator.
     */
    public static final String[] TAB_TITLES = new String[]{"问答", "行家"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_question);
        g_2.f().a(this);
        initTabs();
        ActivityHelper.setup(this);
    }

    private void initTabs() {
        // The indicator receives only titles; the pages come from viewPager.
        tabIndicator.setTabItemTitles(Arrays.asList(TAB_TITLES));
    }

    @org.b.h.a.b_2(a = {R.id.back})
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
        com.umeng.b.c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.b.c_2.a(this);
    }
}
