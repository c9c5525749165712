/*
 * Fetches organisation categories from the server and shows one swipeable tab per category.
 * onCreate stores the location and city from the intent, then loadClassifies posts the request.
 * Only a successful response triggers setupPager, which builds one list fragment per category and
 * gives each the category id and title plus the stored lat, lng and city. Tab titles are read from
 * classifyList at the same index as the fragment.
 */
package com.melsalio.jiazhan100;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.OrganizationClassifyInfo;
import com.braleno.garvovia.fragment.org.OrganizationListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 企构 - 分类
@ContentView(R.layout.activity_org_tab_list)
public class OrgTabListActivity extends BaseActivity{

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.pager)
    private ViewPager viewPager;

    /**
     * Built in setupPager in the same order as classifyList; the adapter relies on that index
     * match.
     */
    private List<Fragment> fragments;

    /**
     * Passed unchanged to every category fragment; these default to 0 and null when the extras are
     * absent.
     */
    private double lat;
    private double lng;
    private String city;

    private List<OrganizationClassifyInfo> classifyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        city = getIntent().getStringExtra("city");

        loadClassifies();
    }

    private void loadClassifies(){
        JSONObject json = new JSONObject();
        try {
            // Read before any key is put, so if the lookup throws, the request body is an empty
            // JSON object.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            json.put("client", 0);
            json.put("version", versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://api.example/api/pySelected");
        // The whole JSON object travels as a single form field named "params".
        httpRequest.addBodyParameter("params", json.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, OrganizationClassifyInfo.class);
                // Status 1 is the only success value; any other status shows the server's error
                // message.
                if (responseInfo.getStatus() == 1){
                    // Clearing first keeps the list from doubling if a success callback runs more
                    // than once.
                    classifyList.clear();
                    classifyList.addAll((List<OrganizationClassifyInfo>) responseInfo.getSuccess_response());
                    // If the server returns no categories, the adapter has zero pages and no tabs
                    // appear.
                    setupPager();
                } else {
                    Toast.makeText(OrgTabListActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(OrgTabListActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupPager(){
        fragments = new ArrayList<>();

        for (OrganizationClassifyInfo classifyInfo : classifyList){
            fragments.add(OrganizationListFragment.newInstance(classifyInfo.getId(), classifyInfo.getTitle(), lat, lng, city));
        }

        // getItem and getPageTitle index two separate lists, so fragments and classifyList must
        // keep the same length and order.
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
                return classifyList.get(position).getTitle();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Called after setAdapter so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
    }

    @Event(value = {R.id.back})
    private void click(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
