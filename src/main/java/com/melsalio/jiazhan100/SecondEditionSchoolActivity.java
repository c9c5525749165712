/*
 * Shows one school's detail page. On creation it reads the school id from the launching intent and
 * the stored user id, then posts both to the school-info endpoint. On success it loads the
 * returned page into the WebView and keeps the edu id, collect flag, registration URL and share
 * texts in fields. Those fields gate the toolbar: search, posting and starring do nothing while
 * eduId is still -1, and sharing waits until the share helper exists. Scripts in the loaded page
 * call back through the "jz100" bridge to open thread, H5 and question-detail screens. Actions
 * that need a login open the login screen, and the user id is read again when it returns.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SchoolSecondEditionInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_second_edition_school)
public class SecondEditionSchoolActivity extends BaseActivity {
    @ViewInject(R.id.school_star)
    private ImageView ivStar;
    @ViewInject(R.id.webView)
    private ProgressWebView webView;
    /**
     * Taken from the "schoolId" intent extra, or 0 when the extra is absent; it is sent with both
     * the info request and the follow request.
     */
    private int schoolId;
    private static final int REQUEST_TO_LOGIN = 1;
    private String uid;
    /**
     * -1 means the school info has not arrived yet; setSchoolData replaces it with the server's
     * value, which unlocks search, posting and starring.
     */
    private int eduId = -1;
    /**
     * Null until setSchoolData builds it, so the share button is inert before the info loads.
     */
    private ShareHelper umengShareUtils;
    private String shareTitle;
    private String shareDes;
    private String shareImg;
    /**
     * 1 means starred and 0 means not; it is set from the server and then flipped locally after
     * each successful follow request.
     */
    private int isCollect;
    private String registionUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        // initData must run before getData because the request sends schoolId and uid; initViews
        // configures the WebView before setSchoolData can load a URL into it.
        initData();
        initViews();
        getData();
        // The light-status-bar flag exists from API 23; it switches the status-bar icons to dark
        // so they stay visible on the white bar set above.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initViews() {
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The existing user agent is logged and then extended below, so the page can see both the
        // WebView's own string and the app marker.
        String userAgent = webSettings.getUserAgentString();
        Log.i("userAgent",userAgent);
        // Appends " jz100app/" plus the app's version name, taken from SetActivity.getVersionName,
        // so the server-side page can tell it runs inside the app.
        webSettings.setUserAgentString(userAgent + " jz100app/" + SetActivity.getVersionName(this));
        // Page scripts reach these methods as window.jz100.<method>, and each method receives a
        // JSON string; a string that fails to parse is only logged.
        webView.addJavascriptInterface(new Object() {
            //JS里是"window.jz100.jumpToThread(data)"

            @JavascriptInterface
            public void jumpToThread(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // A payload without a "tid" key is silently ignored.
                    if (obj.has("tid")) {
                        goThread(obj.getString("tid"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void showurl(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Both keys must be present; a payload with only "url" opens nothing.
                    if (obj.has("url") && obj.has("subject")) {
                        goH5Page(obj.getString("url"), obj.getString("subject"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void lookup(String data) {
                // Any "tid"/"pid" check happens inside toQuestionDetail, not here.
                toQuestionDetail(data);
            }

        }, "jz100");
    }

    private void goThread(String tid) {
        Intent intent = new Intent(SecondEditionSchoolActivity.this,WebActivity.class);
        intent.putExtra("tid",tid);
        startActivity(intent);
    }

    /**
     * The page sends the URL percent-encoded, so it is decoded as UTF-8 before the browser screen
     * gets it; for example "a%2Fb" becomes "a/b". Every Java platform supports UTF-8, so the catch
     * is not expected to run.
     */
    private void goH5Page(String url,String title) {

        try {
            Intent intent = new Intent(SecondEditionSchoolActivity.this,TakePassWord.class);
            intent.putExtra("url", URLDecoder.decode(url, "UTF-8"));
            intent.putExtra("title",title);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学校信息
     */
    private void getData() {
        // The JSON goes into a single form field named "params"; uid is an empty string when no
        // one is logged in.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("uid",uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/api/app/school/newGetSchoolInfo4");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo<SchoolSecondEditionInfo> responseInfo = JsonUtil.parseResponse(response, SchoolSecondEditionInfo.class);
                // Status 1 carries the school info; any other status shows the server's error
                // message. onError and onFinished do nothing, so on a network failure the page
                // stays empty and eduId stays -1.
                if (responseInfo.getStatus() == 1) {
                    SchoolSecondEditionInfo info = responseInfo.getSuccess_response();
                    setSchoolData(info);
                } else {
                    Toast.makeText(SecondEditionSchoolActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String response) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置学校页面数据
     */
    private void setSchoolData(SchoolSecondEditionInfo info) {
        // The same page URL is reused below as the link that gets shared.
        webView.loadUrl(info.getWebView());
        eduId = info.getEduId();
        isCollect = info.getIsCollect();
        // The star icon follows the server's collect flag: 1 shows the filled icon and anything
        // else shows the empty one.
        if (isCollect == 1) {
            ivStar.setImageResource(R.mipmap.school_stared);
        } else {
            ivStar.setImageResource(R.mipmap.school_star);
        }
        registionUrl = info.getRegistrationUrl();
        shareTitle = info.getShareTitle();
        shareDes = info.getShareDes();
        shareImg = info.getShareImage();
        // The share helper is created only here, which is what enables the share button.
        umengShareUtils = new ShareHelper(this, shareTitle,
                info.getWebView(),
                shareImg, shareDes);
    }

    private void initData() {
        schoolId = getIntent().getIntExtra("schoolId", 0);
        // The uid is read from the "new_uid" preference and defaults to an empty string when no
        // user is logged in.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
    }

    /**
     * Posts the uid and the school id, sent here as a string, to the follow endpoint. On status 1
     * it shows the server message and flips the local flag and icon, for example 1 becomes 0 with
     * the empty star. A flag that is neither 0 nor 1 is left as it is, and a non-1 status shows
     * nothing.
     */
    private void updata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("schoolId", String.valueOf(schoolId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://portal.example/index.php/Port_v2/School/followSchool");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo<String> stringResponseInfo = JsonUtil.parseResponse(response, String.class);
                if (stringResponseInfo.getStatus() == 1) {
                    Toast.makeText(SecondEditionSchoolActivity.this, stringResponseInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    if (isCollect == 1) {
                        ivStar.setImageResource(R.mipmap.school_star);
                        isCollect = 0;
                    } else if (isCollect == 0) {
                        ivStar.setImageResource(R.mipmap.school_stared);
                        isCollect = 1;
                    }

                }
            }

            @Override
            public void onError(String response) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    private void toQuestionDetail(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws when "tid" or "pid" is missing; the catch then logs it and no
            // screen opens.
            String tId = jsonObject.getString("tid");
            String pId = jsonObject.getString("pid");
            Intent intent = new Intent(SecondEditionSchoolActivity.this, QuestionDetailActivity.class);
            intent.putExtra("tid", tId);
            intent.putExtra("pid",pId);
            // Any detail screen still held in the static instance is finished first, so the
            // earlier one closes before the new one starts.
            if (QuestionDetailActivity.instance!=null){
                QuestionDetailActivity.instance.finish();
            }
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Event(value = {R.id.back, R.id.thread_search, R.id.fl_post_thread,
            R.id.fl_ask_question, R.id.fl_sign_up, R.id.school_star, R.id.school_share})
    private void click(View v) {
        // The annotation binds all seven ids to this method, and the view id picks the branch.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.thread_search:
                // Search is scoped to the school's edu id, passed as "classify"; it stays inert
                // until the info has loaded.
                if (eduId != -1) {
                    Intent intent = new Intent(this, SearchThreadActivity.class);
                    intent.putExtra("classify", eduId);
                    startActivity(intent);
                }
                break;
            case R.id.fl_post_thread:
                // The login check comes first; a logged-in user still needs the loaded info before
                // the post screen opens. The post is tied to the school id as "fid" and uses the
                // share title as its title.
                if (!TextUtils.isEmpty(uid)) {
                    if (eduId != -1) {
                        Intent intent = new Intent(this, NewCommentActivity.class);
                        intent.putExtra("fid", String.valueOf(schoolId));
                        intent.putExtra("commentType", "postnote");
                        intent.putExtra("title", shareTitle);
                        intent.putExtra("isgroup", "1");
                        startActivity(intent);
                    }
                } else {
                    Navigator.startLoginForResult(this, REQUEST_TO_LOGIN);
                }
                break;
            case R.id.fl_ask_question:
                // Asking a question needs only a login, not the loaded school info.
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(this, REQUEST_TO_LOGIN);
                } else {
                    Navigator.openComment(this);
                }
                break;
            case R.id.fl_sign_up:
                // Sign-up opens the browser screen with whatever registration URL the last load
                // stored; there is no eduId check here.
                Intent intent = new Intent(this, TakePassWord.class);
                intent.putExtra("url", registionUrl);
                intent.putExtra("title","意向报名");
                startActivity(intent);
                break;
            case R.id.school_star:
                // Starring needs the loaded info first and then a login; before the load, a tap
                // does nothing.
                if (eduId != -1) {
                    if (!TextUtils.isEmpty(uid)) {
                        updata();
                    } else {
                        Navigator.startLoginForResult(this, REQUEST_TO_LOGIN);
                    }
                }
                break;
            case R.id.school_share:
                // share data only exists once the school info has loaded
                if (umengShareUtils != null) {
                    umengShareUtils.share2(mUMShareListener);
                }
                break;
        }
    }

    /**
     * The success toast appears only for the five platforms listed in onResult; other platforms
     * finish silently, and a cancel shows nothing.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.QQ ||
                    share_media == SHARE_MEDIA.QZONE || share_media == SHARE_MEDIA.SINA
                    ) {
                Toast.makeText(SecondEditionSchoolActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // On failure the throwable's own message is shown as the toast text.
            Toast.makeText(SecondEditionSchoolActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TO_LOGIN:
                // The uid is read again for every return from the login request, whatever the
                // result code, so a cancelled login leaves it empty and the login-gated buttons
                // keep sending the user back to login.
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
        }
    }


}
