/*
 * Shows a two-tab screen in which a tab indicator, labelled from TAB_TITLES, sits over a view
 * pager. onCreate sets the layout and injects views, then labels the tabs and sets up the status
 * bar. The back button finishes the screen, and onResume and onPause report the visible period to
 * Umeng analytics.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.view.ViewPagerIndicator;

import java.util.Arrays;

import org.xutils.x;
import com.umeng.analytics.MobclickAgent;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ExpertQuestionActivity extends FragmentActivity {

    @ViewInject(R.id.tab_indicator)
    private ViewPagerIndicator tabIndicator;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * The order of this array is the tab order shown by the indicator.
     */
    public static final String[] TAB_TITLES = new String[]{"问答", "行家"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_question);
        // Fields marked @ViewInject stay null until this call, so initTabs must come after it.
        x.view().inject(this);
        initTabs();
        Navigator.setupStatusBar(this);
    }

    private void initTabs() {
        tabIndicator.setTabItemTitles(Arrays.asList(TAB_TITLES));
    }

    @Event(value = {R.id.back})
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
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
