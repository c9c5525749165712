/*
 * Posts the selected type and the stored city to the server for live and replay categories, then
 * builds one tab per returned category. The first tab is a home fragment and the rest are list
 * fragments. The tab whose id matches categoryId opens first. type, taken from the extras, also
 * picks the search hint, the search parameters and the type sent to the my-course screen. uid,
 * read from shared preferences, decides whether the my-course tap goes to login; it is read again
 * after login returns.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.LiveReplayCategoryInfo;
import com.braleno.garvovia.fragment.course.LiveReplayHomeFragment;
import com.braleno.garvovia.fragment.course.LiveReplayListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_new_live_replay_list)
public class NewLiveReplayListActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.search_video)
    private LinearLayout searchVideoLayout;

    @ViewInject(R.id.tv_search)
    private TextView searchTextView;

    @ViewInject(R.id.iv_my_course)
    private ImageView myCourseButton;

    @ViewInject(R.id.pager)
    private ViewPager viewPager;

    /**
     * Filled only in the success callback. Fragment index i and tab title i both come from
     * categories index i.
     */
    private List<LiveReplayCategoryInfo> categories;
    private ArrayList<Fragment> fragments;
    /**
     * Starts at 0 and keeps 0 when the intent has no extras. 1 and 2 choose a search hint, and 1,
     * 2 and 3 map to the my-course type.
     */
    private int type;
    private String uid;
    private String cityName;
    private String title;

    /**
     * When true, type and categoryId are read from the extras Bundle; otherwise they are read with
     * getIntExtra.
     */
    private boolean fromUrlScheme = false;
    private static final int REQUEST_LOGIN = 1;

    /**
     * Id of the category tab to open first. It defaults to 99 when extras exist but the key is
     * absent, and stays 0 when there are no extras.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        backButton.setOnClickListener(this);
        searchVideoLayout.setOnClickListener(this);
        myCourseButton.setOnClickListener(this);
        // An empty value means no stored user, which sends the my-course tap to login.
        uid = SharedPrefs.getConfigString(NewLiveReplayListActivity.this, "new_uid", "");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            if (fromUrlScheme) {
                type = bundle.getInt("type", 1);
                categoryId = bundle.getInt("categoryId", 99);
            } else {
                type = getIntent().getIntExtra("type", 1);
                categoryId = getIntent().getIntExtra("categoryId", 99);
            }
        }

        // Any other type leaves the layout's own hint text.
        if (type == 1) {
            searchTextView.setText("搜索直播");
        } else if (type == 2) {
            searchTextView.setText("搜索视频");
        }

        // The pager is built only after this asynchronous request succeeds; until then the pager
        // has no adapter.
        requestCategories();

        Navigator.setupStatusBar(this);
    }

    private void requestCategories() {
        // The body JSON holds type and siteId, the stored city, which is empty if none is saved.
        // If a put throws, the error is printed and the request is still sent with whatever was
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            String area = SharedPrefs.getConfigString(this, "city", "");
            jsonObject.put("type", type);
            jsonObject.put("siteId", area);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://service.example/api/app/learnOnline/category");
        // The whole JSON travels as one form field named "params".
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, LiveReplayCategoryInfo.class);
                // Status 1 means success and gives a category list. Any other status toasts the
                // server's error message and builds no pager.
                if (responseInfo.getStatus() == 1) {
                    categories = (List<LiveReplayCategoryInfo>) responseInfo.getSuccess_response();
                    setupPager();
                } else {
                    Toast.makeText(NewLiveReplayListActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewLiveReplayListActivity.this, "未能获取到视频信息，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setupPager() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // A null or empty list returns early, leaving the pager without an adapter.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        fragments = new ArrayList<>();
        // Only index 0 gets the home fragment. Every later category gets a list fragment with the
        // flag false, its name, type and id.
        fragments.add(LiveReplayHomeFragment.newInstance(categories.get(0).getName(), type, categories.get(0).getId()));
        for (int i = 1; i < categories.size(); i++) {
            fragments.add(LiveReplayListFragment.newInstance(categories.get(i).getName(), false, type, categories.get(i).getId()));
        }

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to five pages on each side of the current one alive, so nearby tabs are not
        // rebuilt when swiping.
        viewPager.setOffscreenPageLimit(5);

        // Selects the first category whose id equals categoryId, falling back to 0. For example,
        // ids [3, 7, 9] with categoryId 7 give curItem 1, while the default 99 with no match gives
        // 0.
        int curItem = 0;
        int index = 0;
        for (LiveReplayCategoryInfo category : categories) {
            if (category.getId() == categoryId) {
                curItem = index;
                break;
            }
            index++;
        }
        viewPager.setCurrentItem(curItem);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_video:
                Intent searchIntent = new Intent(this, SearchVideoActivity.class);
                // classify is 10 for type 2 and 11 for any other type; searchType is type
                // unchanged.
                searchIntent.putExtra("classify", type == 2 ? 10 : 11);
                searchIntent.putExtra("searchType", type);
                startActivity(searchIntent);
                break;

            case R.id.iv_my_course:

                Intent intent = new Intent();

                // With no stored uid, login is started for REQUEST_LOGIN; onActivityResult then
                // reloads uid so the next tap can proceed.
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(this, REQUEST_LOGIN);
                } else {
                    intent = new Intent(this, LiveReplayListActivity.class);
                    intent.putExtra("isMyCourse", true);

                    // Maps type to the my-course type: 1 to 1, 2 to 0, 3 to 2, and any other value
                    // to 0.
                    int paramType = 0;
                    switch (type) {
                        case 1:
                            paramType = 1;
                            break;
                        case 2:
                            paramType = 0;
                            break;
                        case 3:
                            paramType = 2;
                            break;

                    }
                    intent.putExtra("type", paramType);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // uid is reloaded whatever the resultCode, so a login saved to preferences is picked up
        // even if no OK result came back.
        switch (requestCode) {
            case REQUEST_LOGIN:
                uid = SharedPrefs.getConfigString(NewLiveReplayListActivity.this, "new_uid", "");
                break;
        }
    }
}
