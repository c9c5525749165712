/*
 * Main tabbed screen: it hosts four content fragments in one container and switches between them
 * from a bottom bar, or when another screen posts a ChangeFragmentEvent. On creation it starts the
 * network-state service, registers push tags, queues a hot-patch file, and sends two requests. One
 * request fetches a server-defined bottom bar; the other decides whether a badge on the "my" tab
 * is shown. The tab handlers and the event handler each run in one of two modes. If the server bar
 * loaded with its show flag set to 1, they recolor only the text. Otherwise they swap bundled
 * selected and unselected icons and colors.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.braleno.jiazhang.service.NetworkStateService;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.BottomNavInfo;
import com.braleno.garvovia.entity.MyCenterInfo;
import com.braleno.garvovia.entity.message.ChangeFragmentEvent;
import com.braleno.garvovia.entity.message.UserCenterTipEvent;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.lifecycle.state.PauseState;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.NetworkUtil;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.fragment.UserCenterFragment;
import com.braleno.garvovia.fragment.CommunityFragment;
import com.braleno.garvovia.fragment.CampaignFragment;
import com.braleno.garvovia.fragment.IndexFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.receiver.PushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.x;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    /**
     * The fragment now shown in the container. Every tab switch passes it to switchFragment as the
     * one to hide, and switchFragment replaces it with the new target.
     */
    private Fragment currentFragment;
    /**
     * Static and public, so other classes can reach the same four fragments. Tab order is fixed: 0
     * index, 1 community, 2 campaign, 3 user center. Every handler below indexes it by these
     * positions.
     */
    public static List<Fragment> fragmentList;

    @ViewInject(R.id.tv1)
    TextView tabNewsText;
    @ViewInject(R.id.tv2)
    TextView tabCommunityText;
    @ViewInject(R.id.tv4)
    TextView tabActivityText;
    @ViewInject(R.id.tv5)
    TextView tabMyText;

    @ViewInject(R.id.iv1)
    ImageView tabNewsIcon;
    @ViewInject(R.id.iv2)
    ImageView tabCommunityIcon;
    @ViewInject(R.id.iv3)
    ImageView tabPostIcon;
    @ViewInject(R.id.iv4)
    ImageView tabActivityIcon;
    @ViewInject(R.id.iv5)
    ImageView tabMyIcon;

    @ViewInject(R.id.ll1)
    LinearLayout tabNewsLayout;
    @ViewInject(R.id.ll2)
    LinearLayout tabCommunityLayout;
    @ViewInject(R.id.ll4)
    LinearLayout tabActivityLayout;
    @ViewInject(R.id.ll5)
    LinearLayout tabMyLayout;
    @ViewInject(R.id.flay_content)
    FrameLayout contentLayout;
    @ViewInject(R.id.user_tip)
    ImageView userTipView;

    private String uid;
    /**
     * Time of the last back press that showed the exit hint. Zero means the first press always
     * gives a gap above 2000 ms and only shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Null until the bottom-bar request succeeds. The tab handlers check it before using
     * selectedColor and normalColor, since those two are only set once the server bar has been
     * applied.
     */
    private BottomNavInfo bottomNavInfo;
    private int selectedColor;
    private int normalColor;

    /**
     * Static handle on the live activity, set in onCreate and cleared in onDestroy. Callers must
     * expect null whenever no instance exists.
     */
    public static MainActivity instance = null;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Fills every @ViewInject field and binds the @Event click handler. It must run before any
        // method below touches a view.
        x.view().inject(this);
        MobclickAgent.setDebugMode(true);
        // Message 2 makes the handler read the saved grade and register push tags and alias. The
        // result comes back in tagAliasCallback.
        handler.sendMessage(handler.obtainMessage(2));
        startService(new Intent(this, NetworkStateService.class));

        initFragments();
        loadBottomNavigation();
        loadUserCenterSum();
        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.status_bar_color));


        // The patch is looked for in the app's external files directory. getExternalFilesDir can
        // return null when storage is unavailable, and string concatenation then begins the path
        // with "null".
        String tinker_file = this.getExternalFilesDir(null)
                + "/patch_signed_7zip.jzh";
        TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), tinker_file);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop mean EventBus events reach this activity
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    private void initFragments() {
        fragmentList = new ArrayList<>();
        IndexFragment indexFragment = new IndexFragment();
        CommunityFragment communityFragment = new CommunityFragment();
        CampaignFragment campaignFragment = new CampaignFragment();
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        fragmentList.add(indexFragment);
        fragmentList.add(communityFragment);
        fragmentList.add(campaignFragment);
        fragmentList.add(userCenterFragment);
        // The index fragment starts out shown and is put in with replace. Every later switch uses
        // hide/show/add instead, so the fragments keep their state.
        currentFragment = fragmentList.get(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.flay_content, currentFragment).commit();
    }

    private void loadBottomNavigation() {
        String url = "https://api.service.example/index.php/Port_v2/Recommend/getBottomNavigation";
        RequestParams request = new RequestParams(url);

        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                ResponseInfo<BottomNavInfo> responseInfo = JsonUtil.parseResponse(json, BottomNavInfo.class);
                if (responseInfo != null && responseInfo.getStatus() == 1) {
                    bottomNavInfo = responseInfo.getSuccess_response();
                    // The bar is applied only when the server asks for it. Otherwise the layout's
                    // bundled icons and colors stay, and the tab handlers take their local-icon
                    // path.
                    if (bottomNavInfo.getIsShow() == 1) {
                        applyBottomNavigation();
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

    private void loadUserCenterSum() {
        String token = SharedPrefs.getConfigString(this, "new_token", "");
        // Without a saved token the server is not queried and the badge is updated at once. A
        // logged-in user gets the badge update only after the request succeeds; errors leave the
        // badge as it is.
        if (!TextUtils.isEmpty(token)) {
            JSONObject obj = new JSONObject();
            try {
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                // JSONObject.put throws JSONException only for a null key or a non-finite number,
                // so a string uid goes in as is. An empty uid is still sent.
                obj.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://api.service.example/index.php/Port_v2/User/getPersonCenterSum";

            RequestParams request = new RequestParams(url);
            // The server reads a single form field holding the JSON text, for example
            // {"uid":"42"}.
            request.addBodyParameter("params", obj.toString());

            HttpRequestManager.sendRequest(request, new RequestCallback() {
                @Override
                public void onSuccess(String json) {
                    MyCenterInfo centerInfo = JsonUtil.fromJson2(json, MyCenterInfo.class);
                    if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                        int signState = centerInfo.getSuccess_response().getIsSignToday();
                        // The sign state is folded to 0 or 1: zero stays 0 and any other value
                        // becomes 1.
                        if (signState == 0) {
                            updateUserTip(0);
                        } else {
                            updateUserTip(1);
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
        } else {
            updateUserTip(0);
        }
    }

    private void updateUserTip(int signState) {
        // Both flags default to false when never saved. The badge therefore stays visible until
        // both tips have been marked clicked.
        boolean clickedSign = SharedPrefs.getTipClicked(this, "commonProblem", false);
        boolean clickedGuide = SharedPrefs.getTipClicked(this, "GuideBook", false);

        if (clickedSign && clickedGuide) {
            userTipView.setVisibility(View.GONE);
        } else {
            userTipView.setVisibility(View.VISIBLE);
        }

    }

    private void applyBottomNavigation() {
        // The server list needs at least three entries. Entries 0 to 2 give the first three icons,
        // and the activity and "my" icons keep their layout images.
        ImageLoader2.load(this, bottomNavInfo.getNavigation().get(0).getIcon(), tabNewsIcon);
        ImageLoader2.load(this, bottomNavInfo.getNavigation().get(1).getIcon(), tabCommunityIcon);
        ImageLoader2.load(this, bottomNavInfo.getNavigation().get(2).getIcon(), tabPostIcon);
        //reset colors
        selectedColor = Color.parseColor(bottomNavInfo.getNavigation().get(0).getColor());
        normalColor = getResources().getColor(R.color.tab_normal_color);
        tabNewsText.setTextColor(selectedColor);
        tabCommunityText.setTextColor(normalColor);
        tabActivityText.setTextColor(normalColor);
        tabMyText.setTextColor(normalColor);
    }

    @Event(value = {R.id.ll1, R.id.ll2, R.id.iv3, R.id.ll4, R.id.ll5})
    private void onTabClick(View view) {
        // Server mode: every text goes back to normalColor, then the clicked tab gets
        // selectedColor; the icons are never swapped. Local mode below swaps icons and uses color
        // resources instead.
        if (bottomNavInfo != null && bottomNavInfo.getIsShow() == 1) {
            resetTabColors();
            switch (view.getId()) {
                case R.id.ll1:
                    tabNewsText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(0));
                    break;
                case R.id.ll2:
                    tabCommunityText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(1));
                    break;
                case R.id.iv3:
                    // The post button switches no fragment. It opens the login screen if no uid is
                    // saved, otherwise the post editor with two empty arguments.
                    uid = SharedPrefs.getConfigString(this, "new_uid", "");
                    if (TextUtils.isEmpty(uid)) {
                        Navigator.startLogin(this);
                    } else {
                        Navigator.openPostNote(this, "", "");
                    }
                    break;
                case R.id.ll4:
                    tabActivityText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(2));
                    break;
                case R.id.ll5:
                    tabMyText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(3));
                    break;
                default:
                    break;
            }
        } else {
            Resources resources = getBaseContext().getResources();
            ColorStateList csl_black = resources.getColorStateList(R.color.tab_normal_color);

            // In local mode the post button skips the reset, so the tab that was highlighted stays
            // highlighted after a post is started.
            if (view.getId() != R.id.iv3) {
                setAllTabColors(csl_black);
            }

            ColorStateList csl_orange = resources.getColorStateList(R.color.tab_press_color);
            switch (view.getId()) {
                case R.id.ll1:
                    tabNewsText.setTextColor(csl_orange);
                    tabNewsIcon.setImageResource(R.mipmap.tab_news_select);
                    switchFragment(currentFragment, fragmentList.get(0));
                    break;
                case R.id.ll2:
                    tabCommunityText.setTextColor(csl_orange);
                    tabCommunityIcon.setImageResource(R.mipmap.
                            tab_community_select);
                    switchFragment(currentFragment, fragmentList.get(1));
                    break;
                case R.id.iv3:
                    uid = SharedPrefs.getConfigString(this, "new_uid", "");
                    if (TextUtils.isEmpty(uid)) {
                        Navigator.startLogin(this);
                    } else {
                        Navigator.openPostNote(this, "", "");
                    }
                    break;
                case R.id.ll4:
                    tabActivityText.setTextColor(csl_orange);
                    tabActivityIcon.setImageResource(R.mipmap.tab_activity_select);
                    switchFragment(currentFragment, fragmentList.get(2));
                    break;
                case R.id.ll5:
                    tabMyText.setTextColor(csl_orange);
                    tabMyIcon.setImageResource(R.mipmap.tab_my_select);
                    switchFragment(currentFragment, fragmentList.get(3));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts every text and icon back to its unselected resource, including the post icon, which no
     * handler ever sets to a selected image.
     */
    public void setAllTabColors(ColorStateList csl_black) {
        tabNewsText.setTextColor(csl_black);
        tabCommunityText.setTextColor(csl_black);
        tabActivityText.setTextColor(csl_black);
        tabMyText.setTextColor(csl_black);

        tabNewsIcon.setImageResource(R.mipmap.tab_news);
        tabCommunityIcon.setImageResource(R.mipmap.tab_community);

        tabPostIcon.setImageResource(R.mipmap.tab_post_thread);

        tabActivityIcon.setImageResource(R.mipmap.tab_activity);
        tabMyIcon.setImageResource(R.mipmap.tab_my);
    }

    /**
     * Resets only the four text colors to the server-mode normal color. The icons loaded from the
     * server are left untouched.
     */
    private void resetTabColors() {
        tabNewsText.setTextColor(normalColor);
        tabCommunityText.setTextColor(normalColor);
        tabActivityText.setTextColor(normalColor);
        tabMyText.setTextColor(normalColor);
    }

    //用Fragment的方式来切换导航栏
    public void switchFragment(Fragment fromFragment, Fragment toFragment) {
        // A null source falls back to the first fragment, the one initFragments shows first.
        if (fromFragment == null) {
            fromFragment = fragmentList.get(0);
        }
        // Picking the tab already shown does nothing. For example, tapping "my" while fragment 3
        // is current skips the transaction and the visibility-hint calls.
        if (fromFragment != toFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Updated before the commit, so currentFragment names the target even though the
            // transaction runs later.
            currentFragment = toFragment;
            if (!toFragment.isAdded()) {
                // On first visit the target is added on top of the hidden source.
                // commitAllowingStateLoss lets this commit go through after state is saved, at the
                // cost of that step being lost if the state is restored.
                transaction.hide(fromFragment).add(R.id.flay_content, toFragment).commitAllowingStateLoss();
            } else {
                transaction.hide(fromFragment).show(toFragment).commit();
                // A fragment shown again gets no onResume from hide/show alone. It is called here
                // so the fragment can refresh.
                toFragment.onResume();
            }
            // The hints let each fragment tell whether it is the visible tab, for example for lazy
            // loading.
            fromFragment.setUserVisibleHint(false);
            toFragment.setUserVisibleHint(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFragmentEvent(ChangeFragmentEvent event) {
        if (bottomNavInfo != null && bottomNavInfo.getIsShow() == 1) {
            resetTabColors();
            // Event value 1 selects the index tab (list position 0) and 2 the community tab
            // (position 1). Any other value switches nothing, though in server mode the text
            // colors have still been reset.
            switch (event.toFragment) {
                case 1:
                    tabNewsText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(0));
                    break;
                case 2:
                    tabCommunityText.setTextColor(selectedColor);
                    switchFragment(currentFragment, fragmentList.get(1));
                    break;
                default:
                    break;
            }
        } else {
            Resources resources = getBaseContext().getResources();
            ColorStateList csl_black = resources.getColorStateList(R.color.tab_normal_color);

            setAllTabColors(csl_black);

            ColorStateList csl_orange = resources.getColorStateList(R.color.tab_press_color);
            switch (event.toFragment) {
                case 1:
                    tabNewsText.setTextColor(csl_orange);
                    tabNewsIcon.setImageResource(R.mipmap.tab_news_select);
                    switchFragment(currentFragment, fragmentList.get(0));
                    break;
                case 2:
                    tabCommunityText.setTextColor(csl_orange);
                    tabCommunityIcon.setImageResource(R.mipmap.tab_community_select);
                    switchFragment(currentFragment, fragmentList.get(1));
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCenterTipEvent(UserCenterTipEvent event) {
        int signState = event.getSignState();
        updateUserTip(signState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, NetworkStateService.class));
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentBackPressTime = System.currentTimeMillis();
            // Two presses less than or equal to 2000 ms apart exit the process. For example, a
            // press at 10000 ms shows the hint, and one at 11500 ms is 1500 ms later, so
            // System.exit(0) ends the whole process rather than just finishing the activity.
            if (currentBackPressTime - lastBackPressTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentBackPressTime;
                // Returning true consumes the first press so the activity is not closed.
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.showSpringDialog(this);
        MobclickAgent.onResume(this);
        // Shared flag other code can read to know whether this screen is in the foreground. It is
        // set to true again in onPause.
        PauseState.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        PauseState.setPaused(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library puts a fragment's index in the upper 16 bits of request codes
        // started from fragments and routes those results itself. Only codes started by the
        // activity, with upper bits zero, are passed on to the current fragment here.
        if ((requestCode >> 16) == 0) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created on the main thread while the activity is built, so it runs there. What 2 is the only
     * message it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String focusGrade = SharedPrefs.getConfigString(MainActivity.this, "focus_grade", "");
                    PushReceiver.setTagsAndAlias(MainActivity.this, focusGrade, tagAliasCallback);
                    break;

                default:
                    break;
            }

        }
    };

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 is success and 6002 is a timeout. Every other code is only logged.
            switch (code) {
                case 0:
                    Log.i("JPushSetTag", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("JPushSetTag", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    //延迟60秒来调用 Handler 设置别名
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        // Retry by posting message 2 again after 1000 * 60 = 60000 ms. The handler
                        // re-reads the saved grade rather than using the tags attached to the
                        // message.
                        handler.sendMessageDelayed(handler.obtainMessage(2, tags), 1000 * 60);
                    } else {
                        Log.i("JPushSetTag", "No network");
                    }
                    break;

                default:
                    Log.e("JPushSetTag", "Failed with errorCode = " + code);
            }

        }
    };
}
