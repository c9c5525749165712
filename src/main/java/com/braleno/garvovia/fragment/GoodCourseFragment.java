/*
 * Hosts a course page in a WebView and picks one of two index URLs by the city code stored in
 * SharedPrefs. onCreate reads the isActivity argument, onCreateView binds the views and configures
 * the WebView through initWebView, and onResume loads the page, so the WebView must exist before
 * onResume runs. Page scripts call back into the fragment through the "jz100" JavaScript bridge,
 * whose jumpExpert opens an expert screen via jumpToExpertDetail. The order button either starts
 * login with REQUEST_LOGIN or opens the orders screen, and onActivityResult re-reads the cached
 * uid for that request code.
 */
package com.braleno.garvovia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchCourseActivity;
import com.melsalio.jiazhan100.SetActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlRouter;
import com.braleno.garvovia.guide.NewbieGuide;
import com.braleno.garvovia.widget.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 精品课程WebView容器
 */

public class GoodCourseFragment extends Fragment {


    /**
     * intent request code 用户登录
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CODE_COURSE = 101;

    /**
     * 武汉课程首页
     */
    private static final String INDEX_URL = "https://th7.jz100.com/index.php/Port_v2/Course/indexone";
    /**
     * 其他城市课程首页
     */
    private static final String CS_INDEX_URL = "https://th7.jz100.com/index.php/Port_v2/Course/csindexone";
    /**
     * Read from the isActivity argument in onCreate; when true the back arrow is shown and
     * finishes the host activity, otherwise the arrow is hidden.
     */
    private boolean fromActivity = false;
    /**
     * 用户id
     */
    private String uid;
    /**
     * 城市代码
     */
    private String cityCode = "";

    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * webview
     */
    private ProgressWebView webView;

    /**
     * 刷新
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 我的订单按钮
     */
    private ImageView myOrderButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle fromActivity keeps its default of false, so the back arrow
        // stays hidden.
        if (getArguments() != null) {
            fromActivity = getArguments().getBoolean("isActivity", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_course, container, false);
        webView = (ProgressWebView) view.findViewById(R.id.good_course_webView);
        // Cached copy of the logged-in user id; an empty string means no user is stored.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        initWebView(webView);
        //false 则隐藏返回箭头
        backButton = (ImageView) view.findViewById(R.id.back);
        if (fromActivity) {//说明是从活动中点击进入的
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        //我的预约
        myOrderButton = (ImageView) view.findViewById(R.id.iv_my_order);
        myOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is re-read from SharedPrefs on each click rather than taken from the
                // cached uid, so a login stored after the view was built counts at once.
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_uid", ""))) {//未登陆
                    // REQUEST_LOGIN is the code that onActivityResult matches to refresh uid.
                    Navigator.startLoginForResult(getActivity(), REQUEST_LOGIN);
                } else {
                    Navigator.openOrders((Context) getActivity());
                }
            }
        });
        LinearLayout searchCourse = (LinearLayout) view.findViewById(R.id.search_course);
        searchCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), SearchCourseActivity.class));

            }
        });

        //刷新
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared right after the reload starts, so it does not wait for
                // the page to finish loading.
                webView.reload();
                refreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        //判断城市是否变化，变化了需要重新加载webview
        if (!cityCode.equals(SharedPrefs.getConfigString(getActivity(), "city", "027"))) {//重新切换位置后需要刷新
            cityCode = SharedPrefs.getConfigString(getActivity(), "city", "027");
            if (cityCode.equals("027")) {//武汉地区
                webView.loadUrl(INDEX_URL);
            } else {
                webView.loadUrl(CS_INDEX_URL);
            }
        }
        // Resumes this WebView and the JavaScript timers; resumeTimers acts on every WebView in
        // the process, not only this one.
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so myOrderButton is already bound when used as the guide
        // target; isShown and the guide use the same key 5.
        if (NewbieGuide.isShown(getActivity(), 5)) {
            new NewbieGuide(getActivity(), 5)
                    .addTarget(myOrderButton, 0)
                    .show();
        }
    }


    ///------------------------------------------------webview-----------------------------------------------//

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(final WebView webView) {

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        WebSettings webSettings = webView.getSettings();
        // LOAD_DEFAULT lets the WebView use its cache according to the normal HTTP cache headers.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口  
        // With wide viewport on and overview mode off, pages are laid out to their own viewport
        // width instead of being zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(false);//设置webview加载的页面的模式
        webSettings.setLoadsImagesAutomatically(true);
        //5.0 以上允许 https 页面加载 http 图片、音视频等资源
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The stock user agent is logged and then extended with " jz100app/" plus the app version
        // name; the extended string is sent with every request this WebView makes.
        String userAgentString = webSettings.getUserAgentString();//原生
        Log.i("userAgent", userAgentString);
        userAgentString += " jz100app/" + SetActivity.getVersionName(getActivity());
        webSettings.setUserAgentString(userAgentString);
        // Methods marked @JavascriptInterface are callable from page scripts as
        // jz100.showToast(...) and jz100.jumpExpert(...); the WebView runs these calls on its own
        // background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showToast(String toast) {
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
            }

            @JavascriptInterface
            public void jumpExpert(String result) {
                // result is the raw JSON string passed by the page script.
                jumpToExpertDetail(result);
            }
        }, "jz100");
        // Link handling inside the page goes through UrlRouter under the "type_good_course" type.
        webView.setWebViewClient(new UrlRouter(getActivity()).new UrlWebViewClient("type_good_course"));
    }

    /**
     * 从精品课程（webView加载）跳转到专家详情
     *
     * @param result 参数
     */
    private void jumpToExpertDetail(String result) {
        // result must be a JSON object with eid and fid fields. For example, {"eid":"3","fid":"7"}
        // opens ExpertDetailActivity with the String extras eid "3" and fid "7" plus
        // fromQuestionDetail=true.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String eid = jsonObject.getString("eid");
            String fid = jsonObject.getString("fid");
            Intent intent = new Intent(getActivity(), ExpertDetailActivity.class);
            intent.putExtra("fromQuestionDetail", true);
            intent.putExtra("fid", fid);
            intent.putExtra("eid", eid);
            startActivity(intent);
        } catch (JSONException e) {
            // Malformed JSON or a missing key is printed and then rethrown unchecked, so the error
            // leaves the bridge call.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    ///------------------------------------------------webview-----------------------------------------------//


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only REQUEST_LOGIN is handled, and uid is reloaded from new_uid whatever the resultCode
        // is, so a cancelled login leaves uid at the stored value.
        switch (requestCode) {
            case REQUEST_LOGIN://携带参数登录
                uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
                break;
            default:
                break;
        }
    }

}
