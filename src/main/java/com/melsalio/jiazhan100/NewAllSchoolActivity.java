/*
 * Lists schools by grade. It fetches the grade list for the stored city (default "027"), then
 * builds one SchoolListFragment per grade in a ViewPager linked to a TabLayout. The tab whose
 * grade matches the chosenClassify extra (default 1) is opened first. The views are looked up only
 * after the grades arrive, so the back and search buttons do nothing until then. currentPage
 * follows the selected tab so that results from the search screen are handed to the visible
 * fragment.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolGradeInfo;
import com.braleno.garvovia.fragment.SchoolListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 全部学校(新版)
 */

public class NewAllSchoolActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GradePagerAdapter pagerAdapter;
    private List<SchoolListFragment> fragments;
    private int currentPage;

    private List<SchoolGradeInfo.GradeInfo> grades;
    private ImageView searchButton;
    private ImageView backButton;
    private String city;

    /**
     * This is a grade value compared with GradeInfo.getGrade(), not a tab index.
     */
    private int chosenClassify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_all_school);
        chosenClassify = getIntent().getIntExtra("chosenClassify", 1);
        city = SharedPrefs.getConfigString(this, "city", "027");
        requestGradeList();
        Navigator.setupStatusBar(this);
    }

    private void requestGradeList() {
        JSONObject json = new JSONObject();
        try {
            json.put("siteId", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/getGradeList");

        request.addBodyParameter("params", json.toString());
        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // The whole reply is parsed by Gson into SchoolGradeInfo. Status 1 supplies the
                // grade list; any other status toasts error_response.msg.
                SchoolGradeInfo gradeInfo = gson.fromJson(result, SchoolGradeInfo.class);
                if (gradeInfo.getStatus() == 1) {
                    grades = gradeInfo.getSuccess_response();
                    setupTabs();
                } else {
                    Toast.makeText(NewAllSchoolActivity.this, gradeInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewAllSchoolActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setupTabs() {
        searchButton = (ImageView) findViewById(R.id.iv_search);
        backButton = (ImageView) findViewById(R.id.back);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // fragments and grades share the same order and size, so pager position i always means
        // grades.get(i).
        fragments = new ArrayList<>();
        for (SchoolGradeInfo.GradeInfo grade : grades) {
            fragments.add(SchoolListFragment.newInstance(grade.getGrade()));
        }
        pagerAdapter = new GradePagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps pages within four positions of the current one alive, so switching nearby tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        int currentItem = 0;
        // The loop does not stop at a match, so the last matching grade wins, and position 0 is
        // used when none matches. For example, with grades 1, 2, 3 and chosenClassify 2,
        // currentItem becomes 1.
        for (int i = 0; i < grades.size(); i++) {
            if (chosenClassify == grades.get(i).getGrade()) {
                currentItem = i;
            }
        }
        viewPager.setCurrentItem(currentItem);
        // Set directly because the listener below is added after setCurrentItem and would not see
        // this first selection.
        currentPage = currentItem;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
    }

    /**
     * Built on the shared fragments and grades lists, with the grade name as the tab title.
     */
    private class GradePagerAdapter extends FragmentPagerAdapter {

        public GradePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return grades.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return grades.get(position).getName();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(this, SearchSchoolActivity.class);
                // Request code 1. Its result is not handled here but is forwarded to the current
                // fragment in onActivityResult.
                startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragments is null until the grade list loads, so a result that arrives earlier is
        // dropped. After that it goes only to the fragment at currentPage.
        if (fragments != null) {
            Fragment fragment = fragments.get(currentPage);
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
