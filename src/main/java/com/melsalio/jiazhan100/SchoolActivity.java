/*
 * Shows one school's page: a header with the name, thread and fan counts, a background image and a
 * collect star, above four swipeable tabs. onCreate reads the school id and the stored uid and
 * city, then posts a header request. Only a successful reply fills headerInfo, builds the tab
 * fragments from the two URLs it carries and draws the header. The star, search and post clicks
 * depend on headerInfo having arrived. The star and post clicks send a user without a uid to
 * login, and onActivityResult then re-reads the uid.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolHeaderDetailInfo;
import com.braleno.garvovia.fragment.school.CommunicationFragment;
import com.braleno.garvovia.fragment.school.SchoolQuestionFragment;
import com.braleno.garvovia.fragment.school.SchoolWebFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.lang.reflect.Field;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_school)
public class SchoolActivity extends BaseActivity {
    @ViewInject(R.id.school_star)
    private ImageView starImage;
    @ViewInject(R.id.iv_school_bg)
    private ImageView backgroundImage;
    @ViewInject(R.id.school_name)
    private TextView schoolNameView;
    @ViewInject(R.id.tv_school_area)
    private TextView areaView;

    @ViewInject(R.id.school_thread)
    private TextView threadView;
    @ViewInject(R.id.tv_fans)
    private TextView fansView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Sized from the static tabTitles, which is set when the class is initialised and so exists
     * before this instance field; every slot stays null until initTabs fills it.
     */
    private Fragment[] fragments = new Fragment[tabTitles.length];
    private int schoolId;
    private SchoolHeaderDetailInfo headerInfo;
    private String uid;
    private String city;
    /**
     * The order here fixes which fragment initTabs must place at each index, and the pager shows
     * four pages because getCount returns this length.
     */
    public static final String[] tabTitles = new String[]{"学校攻略", "同校交流", "有问必答", "报名登记"};
    private static final int REQUEST_CODE_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        // A missing extra yields school id 0, which is still sent to the server as it is.
        schoolId = getIntent().getIntExtra("schoolId", 0);
        // An empty uid means no user is logged in; loadSchoolHeader and the click handler both
        // check for it.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        city = SharedPrefs.getConfigString(this, "city", "027");
        initViews();
        loadSchoolHeader();
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks for dark status bar icons so they stay visible on the white bar set above; the
            // flag exists only from API 23.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Called only from a successful header reply, so the views from initViews already exist. Each
     * fragment is created once and the adapter hands out the same instances, so index order must
     * match tabTitles: 0 and 3 are web pages for the two URLs, and 1 and 2 take the school id.
     */
    private void initTabs(String schoolInfoUrl, String registrationUrl) {
        fragments[0] = SchoolWebFragment.newInstance(schoolInfoUrl);
        fragments[1] = CommunicationFragment.newInstance(schoolId);
        fragments[3] = SchoolWebFragment.newInstance(registrationUrl);
        fragments[2] = SchoolQuestionFragment.newInstance(schoolId);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 3 with four pages keeps every tab alive whichever one is shown, so none is
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, because that call creates the tab views being resized.
        adjustTabWidths(tabLayout);
    }

    private void showSchoolInfo() {
        schoolNameView.setText(headerInfo.getSchoolName());
        threadView.setText("主题：" + headerInfo.getMainNum());
        fansView.setText("粉丝：" + headerInfo.getFunsNum());
        ImageLoader2.load(this, headerInfo.getBaclImg(), backgroundImage);
        // Only 0 shows the empty star; any other value shows the filled one.
        if (headerInfo.getIsCollect() == 0) {
            starImage.setImageResource(R.mipmap.school_star);
        } else {
            starImage.setImageResource(R.mipmap.school_stared);
        }
    }

    /**
     * The uid is left out of the body for a guest. If reading the version code throws, the fields
     * after it are never put, but the request is still posted with whatever the JSON holds.
     */
    private void loadSchoolHeader() {
        JSONObject json = new JSONObject();
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(uid)) {
                json.put("uid", uid);
            }
            json.put("client", 0);
            json.put("version", version);
            json.put("schoolId", schoolId);
            json.put("siteId", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.school-portal.example/api/app/school/head");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponse(result, SchoolHeaderDetailInfo.class);
                // Any other status leaves headerInfo null, so no tabs are built and the star and
                // search clicks are ignored.
                if (info.getStatus() == 1) {
                    headerInfo = (SchoolHeaderDetailInfo) info.getSuccess_response();
                    initTabs(headerInfo.getSchoolInfoUrl(), headerInfo.getRegistrationUrl());
                    showSchoolInfo();
                } else {
                    Toast.makeText(SchoolActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String result) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reached only from the star click, with a non-empty uid and a loaded headerInfo. The reply
     * does not carry the new state, so on status 1 the local flag is toggled: 1 becomes 0 with the
     * empty star, 0 becomes 1 with the filled star, and any other value is left unchanged.
     */
    private void toggleCollect() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("schoolId", String.valueOf(schoolId));

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://forum.school-portal.example/index.php/Port_v2/School/followSchool");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponse(result, String.class);
                if (info.getStatus() == 1) {
                    Toast.makeText(SchoolActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
                    if (headerInfo.getIsCollect() == 1) {
                        starImage.setImageResource(R.mipmap.school_star);
                        headerInfo.setIsCollect(0);
                    } else if (headerInfo.getIsCollect() == 0) {
                        starImage.setImageResource(R.mipmap.school_stared);
                        headerInfo.setIsCollect(1);
                    }
                }
            }

            @Override
            public void onError(String result) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Narrows each tab to its label's width plus 8dp margins on both sides. Posting to the tab
     * layout delays the work until after the pending layout pass, when the tab views exist and may
     * already have sizes.
     */
    public void adjustTabWidths(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Any reflection failure ends the loop early, leaving the remaining tabs at their
                // default size.
                try {
                    // The first child of the TabLayout is taken as the strip holding one view per
                    // tab.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp10 = ScreenUtil.dpToPx(SchoolActivity.this, 8);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        // The tab view keeps its label in a private field
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);

                        TextView mTextView = (TextView) textViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        // Measure text width
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // A zero width means the label has not been laid out yet; measuring
                            // with 0 specs, which is UNSPECIFIED, gives its natural text width
                            // instead.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        // Set the width and the side margins
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The xUtils annotation binds these four view ids to this method, so no click listeners are
     * set by hand.
     */
    @Event(value = {R.id.back, R.id.thread_search, R.id.school_star, R.id.school_post})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.thread_search:
                if (headerInfo != null) {
                    Intent intent = new Intent(this, SearchThreadActivity.class);
                    intent.putExtra("classify", headerInfo.getEduId());
                    startActivity(intent);
                }
                break;
            case R.id.school_star:
                // Ignored until the header has loaded, since toggleCollect reads and writes
                // headerInfo; a guest is then sent to login instead of toggling.
                if (headerInfo == null) {
                    return;
                }
                if (!TextUtils.isEmpty(uid)) {
                    toggleCollect();
                } else {
                    Navigator.startLoginForResult(this, REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.school_post:
                // A guest goes to login. A logged-in user gets the post screen only once
                // headerInfo and its school name are present, with the school id passed as a
                // string.
                if (!TextUtils.isEmpty(uid)) {
                    if (headerInfo != null)
                        if (headerInfo.getSchoolName() != null) {
                            Intent intent = new Intent(this, NewCommentActivity.class);
                            intent.putExtra("fid", String.valueOf(schoolId));
                            intent.putExtra("commentType", "postnote");
                            intent.putExtra("title", headerInfo.getSchoolName());
                            intent.putExtra("isgroup", "1");
                            startActivity(intent);
                        }
                } else {
                    Navigator.startLoginForResult(this, REQUEST_CODE_LOGIN);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // The uid is re-read whatever the result code, so a cancelled login leaves it
                // empty, and the click that started the login is not repeated.
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;

        }
    }
}
