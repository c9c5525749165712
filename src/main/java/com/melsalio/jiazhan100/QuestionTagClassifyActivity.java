/*
 * Fetches the question-label categories for the stored city and shows one tab page per category,
 * each a QuestionTagFragment built from that category's id and title. The views and pager are set
 * up only after a successful response, because the adapter reads the category list by position; an
 * error shows a toast and nothing else. While more than five tabs exist, a transparent overlay
 * view is shown whenever the selected tab is not among the last three. Analytics sessions are
 * reported from onResume and onPause.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QuestionTagClassify;
import com.braleno.garvovia.fragment.expert.QuestionTagFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class QuestionTagClassifyActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private View transparentView;

    private QuestionTagPagerAdapter pagerAdapter;
    /**
     * Null until the category request succeeds; the pager adapter reads titles and ids from it by
     * position.
     */
    private List<QuestionTagClassify> classifies;
    private String categoryName;
    /**
     * Tab shown when the pager is first set up; as an int field it starts at 0.
     */
    private int selectedTab;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_tag_classify);
        // Read once here and sent as "siteId" with the category request.
        city = SharedPrefs.getConfigString(this, "city", "027");
        // The request is asynchronous, so the status bar is set up before any response arrives.
        loadCategories();
        Navigator.setupStatusBar(this);
    }

    private void loadCategories() {
        JSONObject object = new JSONObject();
        try {
            object.put("siteId", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getExpertLabelCategory");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, QuestionTagClassify.class);
                if (responseInfo.getStatus() == 1) {
                    // Unchecked cast of the parsed success payload to the category list.
                    classifies = (List<QuestionTagClassify>) responseInfo.getSuccess_response();
                    setupViews();
                } else {
                    Toast.makeText(QuestionTagClassifyActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(QuestionTagClassifyActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setupViews() {
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        transparentView = findViewById(R.id.self_transparent_view);

        // An empty or missing list returns before any adapter is attached, leaving the pager
        // blank.
        if (classifies == null || classifies.size() == 0) return;

        // Five or fewer tabs share the width in fixed mode; six or more scroll.
        if (classifies.size() <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        pagerAdapter = new QuestionTagPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab);
        // With 8 tabs the threshold is 5, so tabs 0 to 4 show the overlay and tabs 5 to 7 hide it;
        // with five or fewer tabs it is always hidden.
        if (selectedTab < classifies.size() - 3 && classifies.size() > 5) {
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With five or fewer tabs the overlay is not touched here and stays hidden from
                // setup.
                if (classifies.size() > 5) {
                    if (position < classifies.size() - 3) {
                        transparentView.setVisibility(View.VISIBLE);
                    } else {
                        transparentView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates a new fragment for each position on demand; the state adapter may destroy fragments
     * that fall outside the offscreen limit and save only their state.
     */
    public class QuestionTagPagerAdapter extends FragmentStatePagerAdapter {

        public QuestionTagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return QuestionTagFragment.newInstance(classifies.get(position).getId(), classifies.get(position).getTitle());
        }

        @Override
        public int getCount() {
            return classifies.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return classifies.get(position).getTitle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics: opens the session here and closes it in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
