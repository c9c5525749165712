/*
 * Fetches a list of expert categories from a server and shows one tab and one pager page per
 * category, each page being an expert list fragment. onCreate reads the chooseExpert flag and
 * starts the request, but views are wired only in the success callback, so the tabs stay empty
 * until a good response arrives. The adapter and the page listener share the category list filled
 * by that callback. A translucent overlay is shown or hidden as the selected page changes.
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

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertClassifyInfo;
import com.braleno.garvovia.fragment.expert.ExpertListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ExpertClassifyListActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    /**
     * Set only from a successful response; the adapter and page listener read it, so they are
     * created only after it is filled.
     */
    private List<ExpertClassifyInfo.ExpertClassify> classifies;
    private ClassifyPagerAdapter adapter;
    private boolean chooseExpert;
    private String city;
    private String unusedString;
    private View transparentView;
    /**
     * Page index selected when the pager is first attached; it also decides the overlay's first
     * visibility.
     */
    private int currentPage;
    private String unusedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expert_classify_list);

        // Defaults to false when the extra is absent; it is handed unchanged to every category
        // fragment.
        chooseExpert = getIntent().getBooleanExtra("chooseExpert", false);

        city = SharedPrefs.getConfigString(this, "city", "027");
        loadClassifies();

        Navigator.setupStatusBar(this);
    }

    private void loadClassifies() {
        JSONObject object = new JSONObject();
        // A failed put is only logged, and the request is still sent with whatever fields were
        // added.
        try {
            object.put("page", 0);
            object.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/Discovery/getNewExpertClassify");
        // The whole JSON object travels as one form field named params.
        request.addBodyParameter("params", object.toString());

        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String res) {

                ExpertClassifyInfo info = new Gson().fromJson(res, ExpertClassifyInfo.class);
                // Status 1 means success; any other status shows the server's error message and
                // builds no views.
                if (info.getStatus() == 1) {
                    classifies = info.getSuccess_response();
                    // The only call to initViews, so view lookups and tab setup wait for the
                    // response.
                    initViews();
                } else {
                    Toast.makeText(ExpertClassifyListActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ExpertClassifyListActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        transparentView = findViewById(R.id.self_transparent_view);

        // With no categories the back button still works, but no tabs or pages are built.
        if (classifies == null || classifies.size() == 0) return;

        // Example: 4 categories get fixed equal-width tabs, while 8 categories get scrollable
        // tabs.
        if (classifies.size() <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        adapter = new ClassifyPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // Keeps up to six pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);
        // Called after setupWithViewPager so the selected tab follows the page.
        viewPager.setCurrentItem(currentPage);

        // The overlay is shown only for more than five tabs, until one of the last three is selected
        if (currentPage >= classifies.size() - 3 || classifies.size() <= 5) {
            transparentView.setVisibility(View.GONE);
        } else {
            transparentView.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (classifies.size() <= 5) {
                    return;
                } else {
                    // Example with 8 categories: positions 0 to 4 show the overlay, and positions
                    // 5 to 7 hide it.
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
     * The state adapter may destroy off-screen fragments and later call getItem again, so each
     * call builds a fresh fragment from the category's title and id.
     */
    public class ClassifyPagerAdapter extends FragmentStatePagerAdapter {
        public ClassifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ExpertListFragment.newInstance(classifies.get(position).getTitle(), classifies.get(position).getId(), chooseExpert);
        }

        @Override
        public int getCount() {
            // Reads the list live, so the page count always matches the categories from the last
            // successful response.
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
        // Paired with onPause so the analytics agent can track when this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
