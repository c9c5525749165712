/*
 * Shows activity categories as tabs over a swipeable pager, with one fragment per category.
 * onCreate reads the fromIndex flag and city code and requests the category list. fromIndex picks
 * which of two endpoints is called and is also passed to every fragment. Once a non-empty list
 * arrives, setupTabs picks the opening tab, chooses fixed or scrolling tabs by count and links the
 * pager to the tab bar. An overlay view is shown or hidden as the current page changes, and
 * analytics sessions pause and resume with the activity.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.NewsNavInfo;
import com.braleno.garvovia.fragment.CampaignClassifyFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

public class ChosenCampaignClassifyActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private View transparentView;
    private CategoryPagerAdapter pagerAdapter;
    private ArrayList<NewsNavInfo> navList;
    /**
     * Index of the tab shown first. It is reset to 0 on each load and may be moved by the
     * initParam extra.
     */
    private int initPosition;
    private String cityCode;
    //是否来自首页跳转过来的，是的话调用新的接口
    private boolean fromIndex = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_campaign_classify);
        fromIndex = getIntent().getBooleanExtra("fromIndex", false);
        cityCode = SharedPrefs.getConfigString(this, "city", "027");

        // The request starts before navList is created just below. The success handler clears and
        // fills navList, so it relies on the callback arriving after onCreate has finished.
        loadCategories();

        navList = new ArrayList<>();
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Navigator.setupStatusBar(this);
    }

    private void loadCategories() {
        JSONObject params = new JSONObject();

        try {
            // Always asks for the first page of categories.
            params.put("page", "1");
            params.put("siteId", cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request;

        if (fromIndex) {
            request = new RequestParams("https://service.example/api/test/app/activityCategory");
        } else {
            request = new RequestParams("https://portal.example/index.php/Port_v2/Recommend/getActivityCategory");
        }

        request.addBodyParameter("params", params.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo response = JsonUtil.parseResponseList(result, NewsNavInfo.class);
                if (response.getStatus() == 1) {
                    // A missing or empty list leaves the screen without tabs. Only a non-empty
                    // list replaces navList and builds the tabs.
                    if (response.getSuccess_response() != null && ((List) response.getSuccess_response()).size() != 0) {
                        initPosition = 0;
                        navList.clear();
                        navList.addAll((List<NewsNavInfo>) response.getSuccess_response());

                        setupTabs();
                    }
                } else {
                    // A status other than 1 shows the message from the error part of the response.
                    Toast.makeText(ChosenCampaignClassifyActivity.this, ((ResponseInfo) response).getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ChosenCampaignClassifyActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setupTabs() {

        // Only when the screen is opened from the index can the initParam extra choose the opening
        // tab. The first category whose param equals it wins, and with no match or no extra the
        // first tab stays selected.
        if (fromIndex) {
            String initParam = getIntent().getStringExtra("initParam");
            if (!TextUtils.isEmpty(initParam)) {
                for (int i = 0; i < navList.size(); i++) {
                    if (initParam.equals(navList.get(i).getParam())) {
                        initPosition = i;
                        break;
                    }
                }
            }
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        transparentView = findViewById(R.id.self_transparent_view);
        if (navList != null && navList.size() != 0) {
            // Up to five tabs use fixed mode, and six or more switch to scrolling tabs.
            if (navList.size()<=5){
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }else{
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            viewPager.setCurrentItem(initPosition);

            // With more than five tabs, the overlay shows while the current tab is before the last
            // three and hides on those three. Example: with 8 tabs, index 4 is below 5 so the
            // overlay shows, while index 5, 6 or 7 hides it. onPageSelected repeats the same rule
            // so the overlay follows swipes.
            if (navList.size()>5){
                if (initPosition<navList.size()-3){
                    transparentView.setVisibility(View.VISIBLE);
                }else{
                    transparentView.setVisibility(View.GONE);
                }
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (navList.size()>5){
                        if (position<navList.size()-3){
                            transparentView.setVisibility(View.VISIBLE);
                        }else{
                            transparentView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Builds a new CampaignClassifyFragment for a position from that category's type and title
     * plus fromIndex. Tab titles come from the same list.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CampaignClassifyFragment.newInstance(navList.get(position).getType(),
                    navList.get(position).getTitle(), fromIndex);
        }

        @Override
        public int getCount() {
            return navList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return navList.get(position).getTitle();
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
