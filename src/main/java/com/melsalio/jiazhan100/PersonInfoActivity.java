/*
 * Shows a featured person's profile page. onCreate reads the viewer uid from config and the person
 * id from the "eid" extra, then requestFamousPerson posts them with the app's version code.
 * bindPersonInfo fills the header. It then builds parallel title and fragment lists that feed a
 * three-page ViewPager linked to a TabLayout, whose tab views are resized through reflection after
 * layout. Tapping the focus button starts login when no viewer uid is stored; otherwise it posts a
 * follow toggle and restyles itself from the reply. Returning from login rereads the stored uid.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.FamousPersonInfo;
import com.braleno.garvovia.entity.MyFollowInfo;
import com.braleno.garvovia.fragment.person.PersonListFragment;
import com.braleno.garvovia.fragment.person.PersonThreadFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ScreenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Des 名家个人详情页
 */
@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends AppCompatActivity {

    @ViewInject(R.id.top_view)
    private RelativeLayout topView;
    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.iv_avatar)
    private ImageView avatarView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.iv_icon)
    private ImageView medalIconView;
    @ViewInject(R.id.tv_focus)
    private TextView focusButton;

    /**
     * Looked up manually in initCardView rather than injected.
     */
    private CardView cardView;

    /**
     * Person id from the "eid" extra, used both in the profile request and as the followed uid.
     */
    private String famousPersonId;
    private String currentUid;
    /**
     * Stays null until a successful reply is bound; holds one page per entry of titles, at the
     * same index.
     */
    private List<Fragment> fragments;
    /**
     * One tab label per fragment; the adapter reads fragments and titles by the same position, so
     * both lists must have equal length.
     */
    private List<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // 顶部留出状态栏高度
        topView.setPadding(0, Navigator.getStatusBarHeight(this), 0, 0);

        // Must run before the request below, which sends both ids.
        initData();

        initCardView();

        requestFamousPerson();


    }

    private void initData(){
        currentUid = SharedPrefs.getConfigString(this, "new_uid", "");

        famousPersonId = getIntent().getStringExtra("eid");
    }

    private void initCardView(){
        cardView = (CardView) findViewById(R.id.card_view);
        // View.setClipToOutline exists only from API 21. Turning it off lets the card's content
        // draw outside its rounded outline.
        if (Build.VERSION.SDK_INT >= 21) {
            cardView.setClipToOutline(false);
        }
    }

    private void requestFamousPerson() {
        JSONObject js = new JSONObject();
        // Catches Exception broadly because getPackageInfo can throw NameNotFoundException as well
        // as JSONException. On failure, whatever keys were already added are still sent.
        try {
            // 当前apk版本号
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            js.put("client", 0);
            js.put("version", version);
            js.put("eid", famousPersonId);
            js.put("uid", currentUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://courses.example/api/app/fame");
        httpRequest.addBodyParameter("params", js.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                // Status 1 binds the success payload; any other status toasts the message from the
                // error payload.
                ResponseInfo<FamousPersonInfo> responseInfo = JsonUtil.parseResponse(s, FamousPersonInfo.class);
                if (responseInfo.getStatus() == 1) {
                    bindPersonInfo((FamousPersonInfo)responseInfo.getSuccess_response());
                } else {
                    Toast.makeText(PersonInfoActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void bindPersonInfo(FamousPersonInfo info){
        nameView.setText(info.getUsername());
        // isFollow 0 gives the outlined "+ 关注" style; any other value gives the grey "已关注" style.
        updateFollowButton(info.getIsFollow());
        ImageLoader2.loadCircular(this, -1, info.getAvatar(), avatarView);
        ImageLoader2.load(this, info.getMedalIcon(), medalIconView);

        titles = new ArrayList<>();
        // Each title is the count, a newline, then the label, for example threadNum 12 gives
        // "12\n文章". The order must match the fragments added below.
        titles.add(info.getThreadNum() + "\n文章");
        titles.add(info.getReaderNum() + "\n读者");
        titles.add(info.getFollowNum() + "\n关注");

        fragments = new ArrayList<>();
        fragments.add(PersonThreadFragment.newInstance(info.getEid()));
        // The second and third pages both use the list fragment for the same person, distinguished
        // by its second argument.
        fragments.add(PersonListFragment.newInstance(info.getEid(), 2));
        fragments.add(PersonListFragment.newInstance(info.getEid(), 3));

        setupViewPager();
    }

    /**
     * @param isFollow 是否已经关注;0:没有关注，非0:已关注
     */
    private void updateFollowButton(int isFollow){
        if(isFollow == 0){
            focusButton.setText("+ 关注");
            focusButton.setTextColor(getResources().getColor(R.color.blue_index));
            focusButton.setBackgroundResource(R.drawable.new_corner_8_bg_blue_border);
        }else{
            focusButton.setText("已关注");
            focusButton.setTextColor(getResources().getColor(R.color.white));
            focusButton.setBackgroundResource(R.drawable.new_corner_8_bg_gray);
        }
    }

    private void setupViewPager(){
        // Page count and titles come straight from the two lists, so they must be built before
        // this adapter is attached.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()){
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
                return titles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 3 keeps every page created and retained while swiping
        // between tabs.
        viewPager.setOffscreenPageLimit(3);

        styleTabs(tabLayout);
    }

    /**
     * Tabs美化
     */
    public void styleTabs(final TabLayout tabs) {
        // Deferred with post so the tabs have been laid out and text widths are more likely known.
        // Child 0 is the TabLayout's internal strip holding one view per tab.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout layoutTabs = (LinearLayout) tabs.getChildAt(0);
                    int paddingPixels = ScreenUtil.dp2px(tabs.getContext(), 20.0F);
                    for (int i = 0; i < layoutTabs.getChildCount(); i++) {
                        View tabView = layoutTabs.getChildAt(i);
                        // Reads the tab view's private "mTextView" field by reflection. If the
                        // field is missing, the exception ends the loop, so the remaining tabs
                        // keep their default look.
                        Field fieldTextView = tabView.getClass().getDeclaredField("mTextView");
                        fieldTextView.setAccessible(true);
                        TextView textView = (TextView) fieldTextView.get(tabView);
                        textView.setLineSpacing(0, 1.1F);
                        textView.setTextSize(16.0F);
                        tabView.setPadding(0, 0, 0, 0);
                        // 获取字宽
                        int width = (int)textView.getWidth();
                        // Before layout the width is 0; measure(0, 0) uses UNSPECIFIED specs, so
                        // the text reports its natural width.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly its text width, with the converted 20dp as
                        // margin on both sides. For example, 60px of text with a 40px margin
                        // occupies 140px.
                        params.width = width;
                        params.leftMargin = paddingPixels;
                        params.rightMargin = paddingPixels;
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

    // 关注取关用户
    public void followUser(final String uid) {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", currentUid);
            js.put("fuid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/User/followUser");
        httpRequest.addBodyParameter("params", js.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                MyFollowInfo info = JsonUtil.fromJson2(s, MyFollowInfo.class);
                if (info.getStatus() == 1){
                    // The reply's favid is passed as the follow state: 0 restores "+ 关注", and any
                    // other value shows "已关注".
                    updateFollowButton(info.getSuccess_response().getFavid());
                    Toast.makeText(PersonInfoActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PersonInfoActivity.this, info.getError_response().msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Bound by the xUtils injector during onCreate; handles clicks on the back arrow and the focus
     * button.
     */
    @Event(value = {R.id.back, R.id.tv_focus})
    private void click(View view){
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_focus:
                // With no logged-in viewer, login is started with request code 1, which
                // onActivityResult matches through REQUEST_CODE.
                if(TextUtils.isEmpty(currentUid)){
                    Navigator.startLoginForResult(this, 1);
                    return;
                }
                // The person's eid is sent as the followed uid.
                followUser(famousPersonId);
                break;
        }
    }

    private final static int REQUEST_CODE = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // Rereads the uid whatever the result code is. If login was abandoned it stays
                // empty, so the next tap starts login again.
                currentUid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the analytics call in onPause to track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
