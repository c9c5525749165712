/*
 * Shows one WebView screen whose page is picked from the launch Intent: a password-recovery page,
 * an FAQ page, or a caller-supplied URL, with optional audio-live handling that appends the user
 * id. Pages call back into the app through a JavaScript object named "jz100" to trigger login,
 * sharing, recording, opening native screens and payments. A payment first posts the order to the
 * server; the reply drives either an Alipay PayTask on a worker thread, whose result returns
 * through the main-thread handler, a WeChat PayReq, or a balance charge. Activities started from
 * here (login, file picker, pay page, recorder) report back through onActivityResult, which
 * reloads the page or hands the data to it. The static fields liveId, isAudioLive, instance,
 * wxPayFee and wxPayGoodsName belong to the class rather than to one screen, so they outlive this
 * instance and are visible outside it.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.JsOrderModel;
import com.braleno.garvovia.entity.JsUrlModel;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlRouter;
import com.braleno.garvovia.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_takepassword)
public class TakePassWord extends BaseActivity {

    /**
     * Message code that the showurl bridge method posts to the handler; the message carries the
     * raw JSON holding an encoded url and a subject.
     */
    private static final int MSG_LOAD_URL = 10;
    @ViewInject(R.id.tv_login_title)
    TextView titleText;
    @ViewInject(R.id.tv_login_register)
    TextView registerLink;
    @ViewInject(R.id.share)
    ImageView shareButton;
    @ViewInject(R.id.iv_close)
    ImageView closeButton;
    @ViewInject(R.id.textBack)
    ImageView backButton;
    /**
     * Destroyed and set to null in onDestroy, after which this activity no longer uses it.
     */
    @ViewInject(R.id.wv_password)
    ProgressWebView webView;
    /**
     * The logged-in user id from preferences, or "" when nobody is logged in; it is read again
     * after login, after a pay-page result and in reportShare, because it can change while the
     * screen stays open.
     */
    private String uid;
    private String token;
    /**
     * True when the launch came through a URL scheme; it picks which extras onCreate reads and
     * where back and close navigate once the web history is used up.
     */
    private boolean fromUrlScheme;
    /**
     * Set only in the non-scheme branch of onCreate (default true); in the scheme branch it stays
     * false, so no share button appears.
     */
    private boolean showShare;
    private Gson gson;
    private IWXAPI wxApi;
    /**
     * The decoded URL last opened through showurl; back handling compares the current page against
     * it and, on a match, sets the title back to the orders title.
     */
    private String loadedUrl = "";
    /**
     * True only when an audio-live URL received a real uid; back handling uses it together with
     * isAudioLive to close the screen instead of going back.
     */
    private boolean hasUid = false;

    private String intentUrl;
    private String title;
    /**
     * Static copies of the price and subject of the last WeChat order, assigned in payWithWeChat
     * before the request is sent so they can be read outside this instance.
     */
    public static String wxPayFee;
    public static String wxPayGoodsName;

    /**
     * Request code for the pay and contest sign-up screens started from intercepted links; on
     * RESULT_OK the orders page is loaded.
     */
    public static final int REQUEST_TO_PAY = 3;
    /**
     * Equal to the literal 1 passed to Navigator.startLoginForResult, so login results arrive in
     * the REQUEST_LOGIN case.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_FILE = 2;
    private static final int REQUEST_RECORD = 4;
    /**
     * Pending file-chooser callbacks: uploadMessage comes from the openFileChooser variants and
     * uploadMessageArray from onShowFileChooser. Each is delivered once in onActivityResult and
     * then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Message code posted by the Alipay worker thread with the raw string that PayTask.pay
     * returned.
     */
    private static final int MSG_PAY_RESULT = 101;

    /**
     * A Handler built with no Looper argument binds to the thread that creates it, here the main
     * thread while the activity is constructed, so the view and WebView calls below run on the UI
     * thread even when the JavaScript bridge or the pay thread posts the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // PayResult parses the raw result string; only the status is used for
                    // branching.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 takes the success branch and 8000 shows the "confirming" toast;
                    // any other status, including a missing one, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(TakePassWord.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Outside a live page the orders list opens; on a live page the live URL
                        // is rebuilt with the current uid, for example liveId "42" and uid "7"
                        // give prefix + "42" + "&user_type=3&uid=" + "7".
                        if (liveId == null) {
                            webView.loadUrl(getOrderUrl());
                            titleText.setText("我的订单");
                        } else {
                            webView.reload();
                            String url = liveUrlPrefix + liveId + liveUrlSuffix + uid;
                            webView.loadUrl(url);
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(TakePassWord.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TakePassWord.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The page sends the url percent-encoded, so it is decoded as UTF-8 before
                // loading, e.g. "a%2Fb%3Fc%3D1" becomes "a/b?c=1"; the subject becomes the title.
                case MSG_LOAD_URL: {
                    try {
                        String json = (String) msg.obj;
                        JsUrlModel jsUrlModel = gson.fromJson(json, JsUrlModel.class);
                        // Kept in loadedUrl so the back handling can recognise this page later.
                        loadedUrl = URLDecoder.decode(jsUrlModel.getUrl(), "UTF-8");
                        webView.loadUrl(loadedUrl);
                        titleText.setText(jsUrlModel.getSubject());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    /**
     * True when a push notification opened the screen; back and close then start MainActivity
     * before finishing.
     */
    private boolean fromPushReceiver;
    private ShareHelper shareHelper;
    private String shareUrl;
    private String shareDesc;
    /**
     * Umeng share callbacks: a success toast and the server report happen only for the five
     * platforms listed in onResult, a result from any other platform does nothing, and every error
     * shows the failure toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN
                    || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                    || share_media == SHARE_MEDIA.QQ
                    || share_media == SHARE_MEDIA.QZONE
                    || share_media == SHARE_MEDIA.SINA) {
                Toast.makeText(TakePassWord.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                // Reports the share to the server for the logged-in user.
                reportShare();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(TakePassWord.this, "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
    /**
     * Static, assigned from extras on each onCreate (null when absent), and read by the handler,
     * liveReceiver, onActivityResult and onDestroy; non-null marks this screen as an audio-live
     * page.
     */
    public static String liveId = null;

    /**
     * The live page URL is built as liveUrlPrefix + liveId + liveUrlSuffix + uid.
     */
    private String liveUrlPrefix = "http://api.school-app.example/Live/VoiceLive/www/anchor.html?live_id=";
    private String liveUrlSuffix = "&user_type=3&uid=";
    /**
     * Points at the current screen from onCreate until onDestroy clears it.
     */
    public static TakePassWord instance = null;

    /**
     * Registered only for live pages; each broadcast reloads the live URL with the uid held at
     * that moment, the same rebuild the handler does after a successful Alipay payment.
     */
    private BroadcastReceiver liveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webView.reload();
            String url = liveUrlPrefix + liveId + liveUrlSuffix + uid;
            webView.loadUrl(url);
        }
    };
    /**
     * Set to true in onCreate whenever a liveId arrives; the back handling reads it.
     */
    public static boolean isAudioLive = false;
    /**
     * From the isGoodCourse extra; when true, configureWebView installs its own WebViewClient that
     * intercepts pay links instead of using UrlRouter.
     */
    private boolean isGoodCourse = false;

    /**
     * Sends {"uid": <uid>, "tag": "1"} as the form field "params" to the share-callback endpoint;
     * with no logged-in user it returns before building a request, and the response and errors are
     * ignored.
     */
    private void reportShare() {
        JSONObject object = new JSONObject();
        try {
            // Writes the activity's uid field, not a local, so the re-read value is kept for later
            // calls.
            uid = SharedPrefs.getConfigString(this, "new_uid", "");
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            object.put("uid", uid);
            object.put("tag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any JSONException above is only logged, and the request still goes out with whatever
        // fields were put.
        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/Community/shareArticleCallBack");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private boolean commonProblem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any other setup so outside code can reach this screen right away.
        instance = this;
        // The WeChat API object is created and registered here, before the page can load and call
        // any bridge method that uses wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        gson = new Gson();

        //获取uid和token
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");


        // With no extras none of the flags are set and intentUrl stays null, which leads to the
        // password-recovery page below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A scheme launch reads the url, title and liveid but leaves showShare, commonProblem,
            // fromPushReceiver and isGoodCourse false.
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            if (fromUrlScheme) {
                intentUrl = bundle.getString("url");
                title = bundle.getString("title");
                liveId = bundle.getString("liveid");

                //音频直播处理

                if (liveId != null) {
                    isAudioLive = true;
                    registerLiveReceiver();
                    if (TextUtils.isEmpty(uid)) {
                        intentUrl += "&uid=" + 0;
                        hasUid = false;
                    } else {
                        intentUrl += "&uid=" + uid;
                        hasUid = true;
                    }
                }

            } else {
                intentUrl = getIntent().getStringExtra("url");
                title = getIntent().getStringExtra("title");
                liveId = getIntent().getStringExtra("liveid");

                //音频直播处理
                if (liveId != null) {
                    isAudioLive = true;
                    registerLiveReceiver();
                    if (TextUtils.isEmpty(uid)) {
                        intentUrl += "&uid=" + 0;
                        hasUid = false;
                    } else {
                        intentUrl += "&uid=" + uid;
                        hasUid = true;
                    }
                }
                // The non-scheme branch also reads the share, FAQ, push and good-course flags;
                // showShare is the only one that defaults to true.
                showShare = getIntent().getBooleanExtra("showShare", true);
                commonProblem = getIntent().getBooleanExtra("commonProblem", false);
                fromPushReceiver = getIntent().getBooleanExtra("fromPushReceiver", false);
                isGoodCourse = getIntent().getBooleanExtra("isGoodCourse", false);
            }
        }


        //init views
        registerLink.setVisibility(View.GONE);

        // Page choice in order: the FAQ flag wins over everything, then a null or empty URL gives
        // the password-recovery page, and otherwise the caller's URL loads with the close button
        // and optional share button.
        if (commonProblem) {
            titleText.setText("常见问题");
            loadPage(2);
        } else if (intentUrl == null || intentUrl.isEmpty()) {
            titleText.setText("找回密码");
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            loadPage(0);
        } else {
            titleText.setText(title);
            closeButton.setVisibility(View.VISIBLE);
            if (showShare) {
                shareButton.setVisibility(View.VISIBLE);
                // Null share extras become "" so initShare's emptiness check falls back to
                // intentUrl.
                shareUrl = getIntent().getStringExtra("shareUrl");

                shareDesc = getIntent().getStringExtra("shareDes");
                if (shareUrl == null)
                    shareUrl = "";
                if (shareDesc == null)
                    shareDesc = "";
                initShare();
            }
            loadPage(1);
        }
    }

    /**
     * Listens for the "action.wxpayaudiolivesuccess" broadcast; onDestroy unregisters the receiver
     * when liveId is non-null.
     */
    private void registerLiveReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.wxpayaudiolivesuccess");
        registerReceiver(liveReceiver, intentFilter);
    }

    /**
     * Applies the settings, bridge and clients each time, then loads page 0 (password recovery), 1
     * (intentUrl) or 2 (FAQ); any other value configures the WebView without loading anything.
     */
    private void loadPage(int page) {
        configureWebView(webView);
        switch (page) {
            case 0:
                // 忘记/找回密码
                webView.loadUrl("https://api.school-app.example/index.php/Port_v2/User/findPassword.html?client=app");
                break;
            case 1:
                webView.loadUrl(intentUrl);
                break;
            case 2:
                // 常见问题
                webView.loadUrl("https://api.school-app.example/webstatic/faqs.html");
                break;
        }
    }

    /**
     * Builds the share helper from the title, description and shareUrl, or from intentUrl when
     * shareUrl is empty. The share button and the bridge's share() both use this helper, which the
     * good-course client later replaces after every page load.
     */
    private void initShare() {
        if (TextUtils.isEmpty(shareUrl)) {
            shareHelper = new ShareHelper(TakePassWord.this, title, intentUrl, null, shareDesc);
        } else {
            shareHelper = new ShareHelper(TakePassWord.this, title, shareUrl, null, shareDesc);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareHelper != null) {
                    shareHelper.share2(shareListener);
                }
            }
        });
    }

    /**
     * Sets up the WebView: settings, user agent, the "jz100" JavaScript bridge, a WebViewClient
     * chosen by isGoodCourse, and a WebChromeClient for file choosers and progress.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView(final WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String userAgent = settings.getUserAgentString();
        Log.i("userAgent", userAgent + " jz100app/" + SetActivity.getVersionName(this));
        // Appends " jz100app/" plus the version name from SetActivity.getVersionName to the
        // default user agent; the same string is logged first.
        settings.setUserAgentString(userAgent + " jz100app/" + SetActivity.getVersionName(this));
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView contents is available from API 19, hence the guard.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The page reaches these methods as window.jz100; @JavascriptInterface methods run on a
        // WebView worker thread, which is why share and voicelivetrade switch with runOnUiThread
        // and showurl goes through the handler.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getToken() {
                String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(TakePassWord.this, 1);
                    return null;
                } else {
                    return SharedPrefs.getConfigString(TakePassWord.this, "new_token", "");
                }
            }

            @JavascriptInterface
            public void apptrade(String json) {
                String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(TakePassWord.this, 1);
                } else {
                    JsOrderModel jsOrderModel = gson.fromJson(json, JsOrderModel.class);
                    String type = jsOrderModel.getType();
                    switch (type) {
                        case "1":
                            payWithAlipay(json);
                            break;
                        case "2":
                            // wx支付
                            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                            if (!isPaySupported) {
                                Toast.makeText(TakePassWord.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                            } else {
                                payWithWeChat(json);
                            }
                            break;
                        case "3":
                            checkSpringWater(jsOrderModel);
                            break;
                        default:
                            break;
                    }
                }
            }

            @JavascriptInterface
            public void appwxtrade(String json) {
                boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                if (!isPaySupported) {
                    Toast.makeText(TakePassWord.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                } else {
                    String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                    if (TextUtils.isEmpty(uid)) {
                        Navigator.startLoginForResult(TakePassWord.this, 1);
                    } else {
                        // wx支付
                        payWithWeChat(json);
                    }
                }
            }

            @JavascriptInterface
            public void paydelete(String json) {
                deleteOrder(json);
            }

            @JavascriptInterface
            public void showToast(String toast) {
                Toast.makeText(TakePassWord.this, toast, Toast.LENGTH_SHORT).show();
            }

            @JavascriptInterface
            public void showurl(String json) {
                Message msg = new Message();
                msg.what = MSG_LOAD_URL;
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @JavascriptInterface
            public void jumpToCourseComment(String json) {
                try {
                    json = json.replace("&amp;", "&");
                    JSONObject jsonObject = new JSONObject(json);
                    String url = jsonObject.getString("url");
                    String gid = jsonObject.getString("gid");
                    Intent intent = new Intent(TakePassWord.this, GoodsCommentActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("gid", gid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void jumpToThread(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String tid = jsonObject.getString("tid");
                    Intent intent = new Intent(TakePassWord.this, WebActivity.class);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public boolean share() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shareHelper != null) {
                            shareHelper.share2(shareListener);
                        }
                    }
                });
                return true;
            }

            @JavascriptInterface
            public boolean record() {
                Intent intent = new Intent(TakePassWord.this, RecordActivity.class);
                intent.putExtra("isLiveRecord", true);
                startActivityForResult(intent, REQUEST_RECORD);
                return true;
            }

            @JavascriptInterface
            public boolean voicelivetrade(String json) {
                String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(TakePassWord.this, 1);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPayDialog(json);
                        }
                    });
                }
                return true;
            }

            @JavascriptInterface
            public boolean login() {
                String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(TakePassWord.this, 1);
                }
                return true;
            }

            @JavascriptInterface
            // 打开本地视频或直播页面
            public void shownativelivepage(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.getString("type");
                    String courseId = jsonObject.getString("courseId");
                    Intent intent = new Intent();
                    switch (type) {
                        case "1":// 视频直播
                            intent.setClass(TakePassWord.this, LiveDetailActivity.class);
                            intent.putExtra("liveid", courseId);
                            break;
                        case "2":// 视频回播
                            intent.setClass(TakePassWord.this, VideoReplayActivity.class);
                            intent.putExtra("replayId", courseId);
                            break;
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void springRecharge() {
                Intent intent = new Intent(TakePassWord.this, RechargeActivity.class);
                startActivity(intent);
            }
        }, "jz100");

        // Good-course pages get a client that intercepts pay links; every other page uses
        // UrlRouter's client built with "type_external".
        if (isGoodCourse) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // After every finished page the share helper is rebuilt from that page's URL
                    // and title, so later shares use the page now showing rather than the launch
                    // URL.
                    shareHelper = new ShareHelper(TakePassWord.this, title, view.getUrl(), null, view.getTitle());
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Checking the first four characters against "http" covers both http and https
                    // links.
                    String protocol = "http";
                    if (url.substring(0, 4).equals(protocol)) {
                        // A link with "act=apptrade" is not loaded here: with "tag=2" it opens
                        // contest sign-up, otherwise the pay screen, both for REQUEST_TO_PAY with
                        // the full URL.
                        if (url.contains("act=apptrade")) {
                            String protocol2 = "tag=2";
                            Intent intent;
                            if (url.contains(protocol2)) {
                                intent = new Intent(TakePassWord.this, ContestSignUpActivity.class);
                            } else {
                                intent = new Intent(TakePassWord.this, PayActivity.class);
                            }
                            intent.putExtra("url", url);
                            startActivityForResult(intent, REQUEST_TO_PAY);
                        } else {
                            // Any other http(s) link loads in this same WebView.
                            view.loadUrl(url);
                        }
                    } else if (url.startsWith("mailto:") || url.startsWith("geo:")
                            || url.startsWith("tel:")) {
                        // mailto:, geo: and tel: links go to the system handler; links with any
                        // other scheme are dropped.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    // Returning true stops the WebView from loading on its own, so every
                    // navigation goes through the branches above.
                    return true;
                }
            });
        } else {
            UrlRouter urlRouter = new UrlRouter(this);
            UrlRouter.UrlWebViewClient externalWebViewClient = urlRouter.new UrlWebViewClient("type_external");
            webView.setWebViewClient(externalWebViewClient);
        }

        // Handles file choosers for <input type=file> and drives the progress bar of
        // ProgressWebView.
        webView.setWebChromeClient(new WebChromeClient() { //WebChromeClient类可用于改变网页的进度，弹出警告对话框，调整图标等
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // API 21+ entry point: the array callback is stored and a chooser for any MIME
                // type opens; handleFileResult answers it.
                uploadMessageArray = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "选择图片"), REQUEST_FILE);
                return true;
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API, so
            // they carry no @Override; older platform WebViews find them by signature. The one-
            // and three-argument forms ask for images only and the two-argument form accepts any
            // type.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "选择图片"),
                        REQUEST_FILE);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "选择图片"), REQUEST_FILE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "选择图片"), REQUEST_FILE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards the load progress to the ProgressWebView field, not to the view
                // parameter, so its bar updates.
                TakePassWord.this.webView.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Reads the checked ids from the two static radio groups that DialogUtils.showPayDialog fills
     * in: the first group's id unless it is -1, then the second group's. Example: first -1 and
     * second set to Alipay gives Alipay. With neither checked the id is -1, a toast asks for a
     * choice and the dialog stays open.
     */
    private void showPayDialog(final String json) {
        final Dialog dialogCustom = new Dialog(this, R.style.MyDialog);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int firstGroupCheckedId = DialogUtils.firstRadioGroup.getCheckedRadioButtonId();
                int secondGroupCheckedId = DialogUtils.secondRadioGroup.getCheckedRadioButtonId();
                int checkedRadioButtonId = firstGroupCheckedId == -1 ? secondGroupCheckedId
                        : firstGroupCheckedId;

                switch (checkedRadioButtonId) {
                    case R.id.radio_btn_pay_type_alipay:
                        payWithAlipay(json);
                        dialogCustom.dismiss();
                        break;
                    case R.id.radio_btn_pay_type_wx:
                        // The dialog is dismissed after the WeChat branch whether or not WeChat
                        // pay is supported.
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (!isPaySupported) {
                            Toast.makeText(TakePassWord.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                        } else {
                            payWithWeChat(json);
                        }
                        dialogCustom.dismiss();
                        break;
                    default:
                        Toast.makeText(TakePassWord.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        DialogUtils.showPayDialog(this, listener, dialogCustom);

    }

    /**
     * Shows a progress dialog and posts the order fields, the user's name, uid and token, and
     * device info as form fields to the WeChat pay endpoint. On "success" the "msg" field holds
     * the prepay parameters as a JSON string; they are copied into a PayReq and sent to the WeChat
     * app. Any other status shows the server's msg.
     */
    private void payWithWeChat(String json) {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");
        JsOrderModel jsOrderModel = gson.fromJson(json, JsOrderModel.class);
        String username = SharedPrefs.getConfigString(TakePassWord.this, "UserName", "");
        String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
        String token = SharedPrefs.getConfigString(TakePassWord.this, "new_token", "");
        RequestParams request = new RequestParams("https://api.school-app.example/wechatPay/wxpay.php");
        wxPayGoodsName = jsOrderModel.getSubject();
        wxPayFee = jsOrderModel.getPrice();
        request.addBodyParameter("subject", jsOrderModel.getSubject());
        request.addBodyParameter("body", jsOrderModel.getBody());
        request.addBodyParameter("fee", jsOrderModel.getPrice());
        request.addBodyParameter("mount", jsOrderModel.getNum());
        request.addBodyParameter("sid", jsOrderModel.getSid());
        request.addBodyParameter("uid", uid);
        request.addBodyParameter("username", username);
        request.addBodyParameter("token", token);
        // "act" is sent only when the order carries one; all other fields are sent even when null.
        if (jsOrderModel.getAct() != null) {
            request.addBodyParameter("act", jsOrderModel.getAct());
        }
        request.addBodyParameter("tel", jsOrderModel.getTel());
        request.addBodyParameter("other", jsOrderModel.getOther());
        request.addBodyParameter("orderid", jsOrderModel.getOrderid());
        // "client" is "2_" plus the OS release, e.g. "2_9" on Android 9; "brand" is BRAND + ":" +
        // MODEL.
        String osInfo = "2_" + android.os.Build.VERSION.RELEASE;
        request.addBodyParameter("client", osInfo);
        String phoneInfo = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND + ":" + phoneInfo;
        request.addBodyParameter("brand", brand);
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        String jsonString = object.getString("msg");
                        // "msg" is parsed a second time as its own JSON document to get the WeChat
                        // fields.
                        WxPayModel wxPayModel = gson.fromJson(jsonString, WxPayModel.class);
                        PayReq payReq = new PayReq();
                        payReq.appId = wxPayModel.getAppid();
                        payReq.partnerId = wxPayModel.getPartnerid();
                        payReq.prepayId = wxPayModel.getPrepayid();
                        payReq.nonceStr = wxPayModel.getNoncestr();
                        payReq.timeStamp = wxPayModel.getTimestamp();
                        payReq.packageValue = wxPayModel.getPackageValue();
                        payReq.sign = wxPayModel.getSign();
                        wxApi.sendReq(payReq);
                    } else {
                        String msg = object.getString("msg");
                        Toast.makeText(TakePassWord.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                Toast.makeText(TakePassWord.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the same order and device fields to the signing endpoint. On "success" it builds the
     * quoted order string from the reply, RSA-decrypts the reply's sign field with the first eight
     * characters of the token, and passes the result to RsaSigner.sign as its second argument to
     * sign the order string. The URL-encoded signature and sign_type are then appended and
     * PayTask.pay runs on a new thread.
     */
    private void payWithAlipay(String json) {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");
        final JsOrderModel jsOrderModel = gson.fromJson(json, JsOrderModel.class);
        final String username = SharedPrefs.getConfigString(TakePassWord.this, "UserName", "");
        final String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
        final String token = SharedPrefs.getConfigString(TakePassWord.this, "new_token", "");
        RequestParams request = new RequestParams("https://api.school-app.example/apppay/getSign.php");
        request.addBodyParameter("subject", jsOrderModel.getSubject());
        request.addBodyParameter("body", jsOrderModel.getBody());
        request.addBodyParameter("fee", jsOrderModel.getPrice());
        request.addBodyParameter("mount", jsOrderModel.getNum());
        request.addBodyParameter("sid", jsOrderModel.getSid());
        request.addBodyParameter("uid", uid);
        request.addBodyParameter("username", username);
        request.addBodyParameter("token", token);
        if (jsOrderModel.getAct() != null) {
            request.addBodyParameter("act", jsOrderModel.getAct());
        }
        request.addBodyParameter("tel", jsOrderModel.getTel());
        request.addBodyParameter("other", jsOrderModel.getOther());
        request.addBodyParameter("orderid", jsOrderModel.getOrderid());
        String osInfo = "2_" + android.os.Build.VERSION.RELEASE;
        request.addBodyParameter("client", osInfo);
        String phoneInfo = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND + ":" + phoneInfo;
        request.addBodyParameter("brand", brand);
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        OrderSignInfo gson1 = gson.fromJson(responseInfo, OrderSignInfo.class);
                        String orderInfo = buildAlipayParams(gson1.getMsg());
                        // 用token前8位解出签名密钥
                        String signType = tokenKey(token);
                        String sign = "";
                        try {
                            // When decryption fails the exception is only logged, and signing goes
                            // on with "" as its second argument.
                            sign = RsaUtils.decrypt(gson1.getMsg().getSign(), signType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sign = RsaSigner.sign(orderInfo, sign);
                        try {
                            /**
                             * 仅需对sign 做URL编码
                             */
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The final string has the form
                        // partner="…"&…&return_url="…"&sign="<encoded>"&sign_type="…".
                        final String orderParam = orderInfo + "&"
                                + "sign=" + "\"" + sign + "\"" + "&"
                                + buildSignType(gson1.getMsg());

                        final Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the user finishes in the Alipay flow,
                                // which is why it runs on this worker thread and not on the UI
                                // thread.
                                PayTask alipay = new PayTask(TakePassWord.this);
                                String result = alipay.pay(orderParam, true);
                                Message msg = new Message();
                                msg.what = MSG_PAY_RESULT;
                                msg.obj = result;
                                // The result goes back through the main-thread handler, where
                                // MSG_PAY_RESULT decides the toast and the next page.
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        String msg = object.getString("msg");
                        Toast.makeText(TakePassWord.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                Toast.makeText(TakePassWord.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 构造签名类型参数
     */
    private String buildSignType(OrderInfo orderInfo) {
        // Quotes the server's sign type, e.g. "RSA" becomes sign_type="RSA".
        String signType = "sign_type=" + "\"" + orderInfo.getSign_type() + "\"";
        return signType;
    }

    /**
     * 构造支付订单参数信息
     */
    private String buildAlipayParams(OrderInfo orderInfo) {
        // Joins the fields in this fixed order as key="value" pairs separated by "&", e.g. partner
        // P1 and seller S1 start partner="P1"&seller_id="S1"; a null getter gives the text null
        // inside the quotes. The signature covers exactly this string, so changing the order or
        // the quoting changes what gets signed.
        String orderAlipayInfo = "partner=" + "\"" + orderInfo.getPartner()
                + "\"";
        orderAlipayInfo += "&seller_id=" + "\"" + orderInfo.getSeller_id()
                + "\"";
        orderAlipayInfo += "&out_trade_no=" + "\"" + orderInfo.getOut_trade_no()
                + "\"";
        orderAlipayInfo += "&subject=" + "\"" + orderInfo.getSubject() + "\"";
        orderAlipayInfo += "&body=" + "\"" + orderInfo.getBody() + "\"";
        orderAlipayInfo += "&total_fee=" + "\"" + orderInfo.getTotal_fee()
                + "\"";
        orderAlipayInfo += "&notify_url=" + "\"" + orderInfo.getNotify_url()
                + "\"";
        orderAlipayInfo += "&service=" + "\"" + orderInfo.getService() + "\"";
        orderAlipayInfo += "&payment_type=" + "\""
                + orderInfo.getPayment_type() + "\"";
        orderAlipayInfo += "&_input_charset=" + "\""
                + orderInfo.get_input_charset() + "\"";
        orderAlipayInfo += "&it_b_pay=" + "\"" + orderInfo.getIt_b_pay()
                + "\"";
        orderAlipayInfo += "&return_url=" + "\"" + orderInfo.getReturn_url()
                + "\"";
        return orderAlipayInfo;
    }

    private String tokenKey(String token) {
        // Returns the first eight characters, e.g. "abcdefghij" gives "abcdefgh"; a shorter token
        // throws StringIndexOutOfBoundsException.
        return token.substring(0, 8);
    }

    /**
     * Sends uid (the field, not re-read), orderid and a freshly read token as JSON in "params".
     * Status 1 shows the top-level msg; any other status shows error_response.msg.
     */
    private void deleteOrder(String json) {
        JsOrderModel jsOrderModel = gson.fromJson(json, JsOrderModel.class);
        String orderid = jsOrderModel.getOrderid();

        String token = SharedPrefs.getConfigString(TakePassWord.this, "new_token", "");

        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("orderid", orderid);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/User/delUserOrder");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject src_object = new JSONObject(responseInfo);
                    if (src_object.getInt("status") == 1) {
                        String success_response = String.valueOf(src_object.getJSONObject("success_response"));
                        // The success body is parsed again and the result is thrown away; the
                        // toast uses the top-level msg.
                        new JSONObject(success_response);
                        String msg = src_object.getString("msg");
                        Toast.makeText(TakePassWord.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String error_response = String.valueOf(src_object.getJSONObject("error_response"));
                        JSONObject jsonObject = new JSONObject(error_response);
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(TakePassWord.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reloads after every HTTP success, including error statuses and unparsable
                // replies; a network error only shows a toast.
                webView.reload();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(TakePassWord.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the orders URL from the current uid, e.g. uid "7" ends with "?uid=7"; an empty uid
     * gives "uid=".
     */
    public String getOrderUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("uid=").append(uid);
        String resultString = "https://api.school-app.example/index.php/Port_v2/User/getUserOrderNew?"
                + sb.toString();
        return resultString;
    }

    /**
     * Fetches the user's balance with the uid and token read in onCreate, then pays from the
     * balance when it covers the price and otherwise offers ways to earn or buy more. Example:
     * balance "50" and price "30" pay; balance "20" opens the dialog.
     */
    private void checkSpringWater(final JsOrderModel jsOrderModel) {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("uid", uid);
            paramsJson.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", paramsJson.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                try {
                    JSONObject responseJson = new JSONObject(responseInfo);
                    if (responseJson.getInt("status") == 1) {
                        JSONObject successJson = responseJson.getJSONObject("success_response");
                        // Both the balance and the price have to be plain integer strings;
                        // anything else throws NumberFormatException, which the JSONException
                        // handler does not catch.
                        int springWater = Integer.valueOf(successJson.getString("springwater"));
                        int payPrice = Integer.parseInt(jsOrderModel.getPrice());
                        if (springWater >= payPrice) {
                            payWithSpringWater(jsOrderModel);
                        } else {
                            showSpringDialog();
                        }
                    } else {
                        JSONObject errorJson = responseJson.getJSONObject("error_response");
                        String error = errorJson.getString("msg");
                        Toast.makeText(TakePassWord.this, error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                Toast.makeText(TakePassWord.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The dialog is shown before setContentView, and the two views are looked up in that content
     * afterwards. Each option starts its screen (daily tasks or recharge) and dismisses the
     * dialog; a touch outside also closes it.
     */
    private void showSpringDialog() {
        final Dialog dialog = new Dialog(TakePassWord.this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_get_spring);
        View taskView = dialog.findViewById(R.id.task_get_spring);
        taskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent taskIntent = new Intent(TakePassWord.this, DayTaskActivity.class);
                startActivity(taskIntent);
                dialog.dismiss();
            }
        });
        View springView = dialog.findViewById(R.id.recharge_get_spring);
        springView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rechargeIntent = new Intent(TakePassWord.this, RechargeActivity.class);
                startActivity(rechargeIntent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the identity fresh and posts the order as JSON in "params" to the balance-pay
     * endpoint. Status 1 shows the msg and opens the orders page; any other status shows
     * error_response.msg.
     */
    private void payWithSpringWater(final JsOrderModel jsOrderModel) {
        DialogUtils.showMessageDialog(this, "正在支付");
        String username = SharedPrefs.getConfigString(TakePassWord.this, "UserName", "");
        String uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
        String token = SharedPrefs.getConfigString(TakePassWord.this, "new_token", "");
        JSONObject object = new JSONObject();
        try {
            object.put("subject", jsOrderModel.getSubject());
            object.put("fee", jsOrderModel.getPrice());
            object.put("mount", jsOrderModel.getNum());
            object.put("sid", jsOrderModel.getSid());
            object.put("uid", uid);
            object.put("username", username);
            object.put("token", token);
            object.put("tel", jsOrderModel.getTel());
            object.put("other", jsOrderModel.getOther());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/Course/haokePay");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    // getInt gives an int that is boxed here and unboxed again for the comparison.
                    Integer status = jsonObject.getInt("status");
                    if (status == 1) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(TakePassWord.this, msg, Toast.LENGTH_SHORT).show();
                        webView.loadUrl(getOrderUrl());
                        titleText.setText("我的订单");
                    } else {
                        JSONObject errorJson = jsonObject.getJSONObject("error_response");
                        Toast.makeText(TakePassWord.this, errorJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(TakePassWord.this);
                Toast.makeText(TakePassWord.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Umeng gets the result only when a share helper exists. After that each request code is
     * handled whatever the share outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (shareHelper != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        }
        switch (requestCode) {
            // Runs for any result code: uid is read again, a live URL's "uid=0" becomes the new id
            // (e.g. "&uid=0" to "&uid=7", or "&uid=" if login was abandoned), and intentUrl is
            // reloaded.
            case REQUEST_LOGIN:
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                if (liveId != null) {
                    intentUrl = intentUrl.replace("uid=0", "uid=" + uid);
                }
                webView.loadUrl(intentUrl);
                break;
            case REQUEST_FILE:
                // Nothing happens when no page request is waiting.
                if (null == uploadMessage && null == uploadMessageArray)
                    break;

                // A cancelled pick or a missing Intent gives null, which still ends the page's
                // request.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                // A waiting array callback takes precedence over the single-Uri one.
                if (uploadMessageArray != null) {
                    handleFileResult(requestCode, resultCode, intent);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;
            case REQUEST_TO_PAY:
                if (resultCode == RESULT_OK) {
                    // The uid is read again before the orders URL is built, because the pay screen
                    // may have changed the login.
                    uid = SharedPrefs.getConfigString(TakePassWord.this, "new_uid", "");
                    webView.loadUrl(getOrderUrl());
                    titleText.setText("我的订单");
                }
                break;
            case REQUEST_RECORD:
                // Hands the recording to the page by evaluating vm.postRecord(duration, path),
                // e.g. duration 12 and path "/x/rec" give javascript:vm.postRecord('12','/x/rec');
                // a missing duration becomes 0.
                if (resultCode == RESULT_OK && intent.getBooleanExtra("success", false)) {
                    int duration = intent.getIntExtra("duration", 0);
                    String path = intent.getStringExtra("path");
                    String url = "javascript:vm.postRecord('" + duration + "','" + path + "')";
                    webView.loadUrl(url);
                }
                break;
        }
    }

    /**
     * With several picked files ClipData lists them, but a non-null data string then replaces that
     * list with one Uri, e.g. three clip items plus a data string give one Uri. Cancellation
     * delivers null. The callback is answered and cleared each time, which ends the page's pending
     * request.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE || uploadMessageArray == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    /**
     * The back button walks the web history first and uses the same exit routing as the close
     * button once there is none; close always leaves straight away.
     */
    @Event({R.id.textBack, R.id.iv_close})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.textBack:
                if (webView.canGoBack()) {
                    // Leaving the page opened through showurl puts the orders title back before
                    // going back.
                    if (webView.getUrl().equals(loadedUrl))
                        titleText.setText("我的订单");
                    WebBackForwardList list = webView.copyBackForwardList();
                    // On an audio-live page opened without a uid, back from the second history
                    // entry closes the screen instead of returning to the first entry, the one
                    // loaded with uid=0.
                    if (isAudioLive && !hasUid && list.getCurrentIndex() == 1) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    if (fromPushReceiver) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else if (fromUrlScheme) {
                        Intent in = new Intent();
                        // For scheme launches an empty "focus_grade" preference sends the user to
                        // WelcomeActivity, otherwise to MainActivity.
                        if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                            in.setClass(this, WelcomeActivity.class);
                        } else {
                            in.setClass(this, MainActivity.class);
                        }
                        startActivity(in);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.iv_close:
                if (fromPushReceiver) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (fromUrlScheme) {
                    Intent in = new Intent();
                    if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                        in.setClass(this, WelcomeActivity.class);
                    } else {
                        in.setClass(this, MainActivity.class);
                    }
                    startActivity(in);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Mirrors the on-screen back button. With no web history the repeat-count check means only the
     * first event of a held Back key closes the screen; every other key goes to the superclass.
     * Returning true marks Back as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (webView.getUrl().equals(loadedUrl))
                titleText.setText("我的订单");
            WebBackForwardList list = webView.copyBackForwardList();
            if (isAudioLive && !hasUid && list.getCurrentIndex() == 1) {
                finish();
            } else {
                webView.goBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (fromPushReceiver) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (fromUrlScheme) {
                Intent in = new Intent();
                if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                    in.setClass(this, WelcomeActivity.class);
                } else {
                    in.setClass(this, MainActivity.class);
                }
                startActivity(in);
                finish();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers and pauseTimers act on JavaScript timers of every WebView in the process,
        // not only this one, so they stay paired with onResume and onPause.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs that case.
            if (liveId != null)
                unregisterReceiver(liveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareHelper=null;
        if (webView != null) {
            // The WebView is detached from its parent before destroy() and its clients are
            // cleared, so no callbacks reach the finished activity.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        // Clears the static reference so it no longer points at a destroyed screen.
        if (instance != null) instance = null;
    }
}
