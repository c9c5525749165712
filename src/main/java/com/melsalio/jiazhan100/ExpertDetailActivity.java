/*
 * Shows one expert's page in a WebView and routes the page's questions, follow-up comments, posts
 * and shares into other activities. onCreate builds a NewExpertListInfo holding only an id and
 * fid, taken from intent extras or a deep-link Uri, then fires two POSTs at once. loadExpertInfo
 * fetches the page URL and metadata and, on success, posts MSG_INFO_LOADED; loadAskCoin fetches
 * the ask cost. The handler reveals buttons, builds the ShareHelper and only then loads the page,
 * so expertUrlInfo is set before any page callback or most click paths read it. Navigation inside
 * the page rewrites replyTid, the input hint and the ShareHelper; back and close restore them, and
 * onActivityResult reloads or refetches depending on which request returned.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertUrlInfo;
import com.braleno.garvovia.entity.JSModel;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.UrlUtils;
import com.braleno.garvovia.widget.ProgressWebView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_expert_detail)
public class ExpertDetailActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult and onActivityResult; ASK_QUESTION and COMMENT also
     * pick the dialog mode in showCommentDialog.
     */
    private static final int ASK_QUESTION = 1;
    private static final int COMMENT = 2;
    private static final int LOGIN = 3;
    private static final int REFRESH_INFO = 4;

    @ViewInject(R.id.write)
    ImageView writeButton;
    @ViewInject(R.id.share)
    ImageView shareButton;
    @ViewInject(R.id.question)
    RelativeLayout questionLayout;
    @ViewInject(R.id.webView)
    ProgressWebView webView;
    @ViewInject(R.id.expert_detail_title)
    TextView titleView;
    @ViewInject(R.id.et_write)
    EditText commentInput;
    /**
     * Shown or hidden together with commentLayout, depending on whether the server allows asking.
     */
    @ViewInject(R.id.view2)
    View askDivider;
    @ViewInject(R.id.pinglun)
    LinearLayout commentLayout;

    private Dialog questionDialog;

    /**
     * Only getId and getFid are read from it; when built from extras or a Uri, only those two
     * fields are set.
     */
    private NewExpertListInfo expertInfo;
    private ExpertUrlInfo expertUrlInfo;
    /**
     * Water count as a string from the server, parsed with Integer.valueOf for each comparison
     * with askCoin and spliced as-is into the ask dialog text.
     */
    private String springWater;
    /**
     * Logged-in user id from SharedPrefs "new_uid"; empty means not logged in. It is re-read after
     * a LOGIN result and before reporting a share.
     */
    private String uid;
    private static final int MSG_INFO_LOADED = 10;
    /**
     * May come from the "fromAdv" extra, but loadExpertInfo overwrites it with the server value;
     * while empty, share links fall back to a page URL.
     */
    private String shareUrl;
    private Gson gson;
    /**
     * When true, leaving the page starts WelcomeActivity or MainActivity before finishing.
     */
    private boolean fromUrlScheme;
    /**
     * Stays 0 until loadAskCoin succeeds, so a check run before then passes any non-negative water
     * count, e.g. springWater "2" against 0.
     */
    private int askCoin;

    /**
     * An empty value means the top-level page is shown; replies then target the expert's own tid.
     */
    private String replyTid = "";// 二级回复id：从展示页面获取
    private ShareHelper shareHelper;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; loadExpertInfo
     * reaches this UI work only through this message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INFO_LOADED:
                    // The write button is only ever made visible here, never hidden, and only for
                    // users found in the group member list.
                    if (isGroupMember()) {
                        writeButton.setVisibility(View.VISIBLE);
                    }

                    shareButton.setVisibility(View.VISIBLE);
                    if (!expertUrlInfo.isCanAsk()) {
                        askDivider.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                    } else {
                        askDivider.setVisibility(View.VISIBLE);
                        commentLayout.setVisibility(View.VISIBLE);
                    }
                    // Copy of the page URL with the "uid" query parameter removed, so a shared
                    // link carries no user id.
                    String uidshare= UrlUtils.removeQueryParam(expertUrlInfo.getUrl(),"uid");
                    // A server-supplied share URL wins; otherwise the stripped page URL is shared.
                    if (TextUtils.isEmpty(shareUrl)) {
                        shareHelper = new ShareHelper(ExpertDetailActivity.this,
                                expertUrlInfo.getTitle(), uidshare, expertUrlInfo
                                .getAvatar(),expertUrlInfo.getShareDes());

                    } else {
                        shareHelper = new ShareHelper(ExpertDetailActivity.this,
                                expertUrlInfo.getTitle(), shareUrl, expertUrlInfo
                                .getAvatar(),expertUrlInfo.getShareDes());
                    }
                    // Runs on every successful loadExpertInfo, e.g. again after login, so settings
                    // are reapplied and the page is reloaded with the current uid.
                    setupWebView(webView, expertUrlInfo.getUrl());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            // Scheme, ad and question-detail launches carry only eid and fid; the ad launch also
            // carries an initial shareUrl.
            if (fromUrlScheme) {
                expertInfo = new NewExpertListInfo();
                expertInfo.setId(bundle.getString("eid"));
                expertInfo.setFid(bundle.getString("fid"));
            }
            else if (bundle.getBoolean("fromAdv", false)) {
                expertInfo = new NewExpertListInfo();
                shareUrl=bundle.getString("shareUrl");
                expertInfo.setId(bundle.getString("eid"));
                expertInfo.setFid(bundle.getString("fid"));
            }else if (bundle.getBoolean("fromQuestionDetail", false)) {
                expertInfo = new NewExpertListInfo();
                expertInfo.setId(bundle.getString("eid"));
                expertInfo.setFid(bundle.getString("fid"));
            }else {
                // Any other launch with extras passes a whole serialized NewExpertListInfo under
                // "expertInfo".
                expertInfo = (NewExpertListInfo) getIntent()
                        .getSerializableExtra("expertInfo");
            }
        } else {
            // Without extras the activity was opened by a Uri; eid and fid come from its query and
            // the launch counts as a scheme launch.
            Uri uri = getIntent().getData();

            if (uri != null) {
                fromUrlScheme = true;
                expertInfo = new NewExpertListInfo();
                expertInfo.setId(uri.getQueryParameter("eid"));
                expertInfo.setFid(uri.getQueryParameter("fid"));
            }
        }
        uid = SharedPrefs.getString(this, "new_uid", "");
        // Both requests run concurrently and their responses may arrive in either order.
        loadExpertInfo();
        loadAskCoin();
    }

    /**
     * Tells the server the current user shared, with tag "1"; nothing is sent when no user is
     * logged in, and the response is ignored.
     */
    private void reportShare() {
        JSONObject json = new JSONObject();
        try {
            // Re-read because the user may have logged in or out since onCreate.
            uid = SharedPrefs.getString(ExpertDetailActivity.this, "new_uid", "");
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            json.put("uid", uid);
            json.put("tag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/index.php/Port_v2/Community/shareArticleCallBack";
        RequestParams firstRequest = new RequestParams(url);
        firstRequest.addBodyParameter("params", json.toString());
        HttpRequestManager.post(firstRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends eid, fid, uid (empty when logged out) and client 0 as one JSON string in the "params"
     * form field. On status 1 it stores the info, water count and share URL and posts
     * MSG_INFO_LOADED; any other status shows the server's error message.
     */
    private void loadExpertInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("eid", expertInfo.getId());
            json.put("fid", expertInfo.getFid());
            json.put("uid", uid);
            json.put("client", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/index.php/Port_v2/Discovery/getExpertAskUrl";
        RequestParams firstRequest = new RequestParams(url);
        firstRequest.addBodyParameter("params", json.toString());
        HttpRequestManager.post(firstRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo info = JsonUtil.parseResponse(result, ExpertUrlInfo.class);
                if (info.getStatus() == 1) {
                    expertUrlInfo = (ExpertUrlInfo) info.getSuccess_response();
                    springWater = expertUrlInfo.getSpringwater_num();
                    // Replaces any shareUrl from the ad extra, even with an empty value, after
                    // which shares use the stripped page URL.
                    shareUrl = expertUrlInfo.getShareUrl();
                    Message msg = new Message();
                    msg.what = MSG_INFO_LOADED;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(ExpertDetailActivity.this,
                            info.getError_response().getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(String error) {
                // Network failure only shows a toast; the page stays unloaded and the buttons stay
                // hidden.
                Toast.makeText(ExpertDetailActivity.this, "获取行家信息失败，请检查您的网络设置",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches how much water one question costs for this expert. Only a status of 1 updates
     * askCoin; any other reply or a parse error leaves the previous value, 0 at first.
     */
    private void loadAskCoin() {
        final JSONObject json = new JSONObject();
        try {
            json.put("eid", expertInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/index.php/Port_v2/Discovery/getAskSpringWater";
        RequestParams firstRequest = new RequestParams(url);
        firstRequest.addBodyParameter("params", json.toString());
        HttpRequestManager.post(firstRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject success = jsonObject
                                .getJSONObject("success_response");
                        askCoin = success.getInt("ask_coin");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Linear scan comparing each member id with uid; false while expertUrlInfo is not loaded or
     * has no member list.
     */
    private boolean isGroupMember() {
        if (expertUrlInfo != null && expertUrlInfo.getGroupuser() != null) {
            ArrayList<String> member = expertUrlInfo.getGroupuser();
            for (int i = 0; i < member.size(); i++) {
                if (member.get(i).equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView(ProgressWebView webView, String url) {
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        WebSettings setting = webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setJavaScriptEnabled(true);
        // Wide viewport and overview mode are both off, so the page lays out at device width
        // without zooming out.
        setting.setUseWideViewPort(false);
        setting.setLoadWithOverviewMode(false);
        setting.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, hence the version check.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends " jz100app/" plus the app's version name, letting the page recognise that it
        // runs inside this app.
        String userAgent = setting.getUserAgentString()
                + " jz100app/" + SetActivity.getVersionName(this);
        setting.setUserAgentString(userAgent);
        // The page calls these methods through the name "jz100"; WebView invokes them on its own
        // background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void showToast(String toast) {
                Toast.makeText(ExpertDetailActivity.this, toast,
                        Toast.LENGTH_SHORT).show();

            }

            @android.webkit.JavascriptInterface
            public void comment(String params) {
                if (!TextUtils.isEmpty(uid)) {
                    if (isGroupMember()) {
                        openFollowComment(params);
                    } else {
                        showCommentDialog(COMMENT, params);
                    }
                } else {
                    Navigator.startLoginForResult(ExpertDetailActivity.this, LOGIN);
                }
            }

            @android.webkit.JavascriptInterface
            public void questions(String data) {
                if (!TextUtils.isEmpty(uid)) {
                    if ("68".equals(expertUrlInfo.getCid())) {
                        openAskQuestion(false);
                    } else {
                        if (isGroupMember()) {
                            openAskQuestion(false);
                        } else {
                            if (Integer.valueOf(springWater) < askCoin) {
                                Navigator.showSpringDialog(ExpertDetailActivity.this);
                            } else {
                                showCommentDialog(ASK_QUESTION, "");
                            }
                        }
                    }
                } else {
                    Navigator.startLoginForResult(ExpertDetailActivity.this, LOGIN);
                }
            }

            @android.webkit.JavascriptInterface
            public void seeuser(String data) {
                // data is JSON mapped to JSModel; its uid is passed on under the key "Uid".
                JSModel jsModel = new Gson().fromJson(data, JSModel.class);
                Intent intent = new Intent(ExpertDetailActivity.this,
                        OtherUserActivity.class);
                intent.putExtra("Uid", jsModel.uid);
                startActivity(intent);
            }

            @android.webkit.JavascriptInterface
            public void lookup(String data) {
                openQuestionDetail(data);
            }
        }, "jz100");

        webView.setWebViewClient(new ExpertWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Expects JSON with both "tid" and "pid"; if either key is missing, getString throws, the
     * exception is logged and nothing opens.
     */
    private void openQuestionDetail(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String tid = json.getString("tid");
            String pid = json.getString("pid");
            Intent intent = new Intent(ExpertDetailActivity.this,
                    QuestionDetailActivity.class);
            intent.putExtra("tid", tid);
            intent.putExtra("pid", pid);
            // Finishes any existing question detail screen first so only one stays open.
            if(QuestionDetailActivity.instance != null){
                QuestionDetailActivity.instance.finish();
            }
            // Started with COMMENT so the page reloads when the user comes back.
            startActivityForResult(intent, COMMENT);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            commentInput.setHint("我要提问");
            replyTid = "";
            // Here the fallback share link is the page URL as returned by the server, with its uid
            // parameter kept.
            if (TextUtils.isEmpty(shareUrl)) {
                shareHelper = new ShareHelper(ExpertDetailActivity.this,
                        expertUrlInfo.getTitle(), expertUrlInfo
                        .getUrl(), expertUrlInfo
                        .getAvatar(),expertUrlInfo.getShareDes());

            } else {
                shareHelper = new ShareHelper(ExpertDetailActivity.this,
                        expertUrlInfo.getTitle(), shareUrl, expertUrlInfo
                        .getAvatar(),expertUrlInfo.getShareDes());
            }
            webView.goBack();
        } else {
            if (fromUrlScheme) {
                Intent intent = new Intent();
                if (SharedPrefs.getString(ExpertDetailActivity.this,
                        "focus_grade", "").equals("")) {
                    intent.setClass(ExpertDetailActivity.this,
                            WelcomeActivity.class);
                } else {
                    intent.setClass(ExpertDetailActivity.this, MainActivity.class);
                }
                startActivity(intent);
            }
            finish();
        }
        return true;
    }

    /**
     * On a completed share to one of the five listed platforms it toasts and reports the share;
     * results from any other platform are ignored, and cancel does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功后调用的分享成功 调用接口
            if (platform == SHARE_MEDIA.WEIXIN) {
                Toast.makeText(ExpertDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(ExpertDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            } else if (platform == SHARE_MEDIA.QQ) {
                Toast.makeText(ExpertDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            } else if (platform == SHARE_MEDIA.QZONE) {
                Toast.makeText(ExpertDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            } else if (platform == SHARE_MEDIA.SINA) {
                Toast.makeText(ExpertDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ExpertDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * COMMENT shows a fixed confirmation title; any other flag shows the ask cost and current
     * water. The commit button then dispatches on the same flag, and result is used only in
     * comment mode.
     */
    private void showCommentDialog(int flag, final String result) {
        questionDialog = new Dialog(ExpertDetailActivity.this,
                R.style.MyDialog);
        questionDialog.setCanceledOnTouchOutside(true);
        questionDialog.show();
        // The lookups below search this layout, so they must come after this call.
        questionDialog.setContentView(R.layout.dialog_question);
        TextView textView = (TextView) questionDialog
                .findViewById(R.id.textDialogTitle);
        if (flag == COMMENT) {
            textView.setText(getResources().getString(R.string.comment_confirm));
        } else {
            String prefix = "提问需扣除您" + askCoin + "滴泉水，若有人偷看你的问题一次，您将获得1滴泉水，您现在还有";
            String content = prefix + springWater + "滴泉水";
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // Colors only the water digits: with askCoin 5 and springWater "12", the span starts
            // at the prefix length and ends two characters later, before the trailing unit text.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.status_bar_color)), prefix.length(), prefix.length()
                    + springWater.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);

        }
        Button btnCancel = (Button) questionDialog
                .findViewById(R.id.dialog_button_question_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionDialog.dismiss();
            }
        });
        Button btnCommit = (Button) questionDialog
                .findViewById(R.id.dialog_button_question_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (flag) {
                    case ASK_QUESTION:
                        // Passes true so the water is checked again, since askCoin or springWater
                        // may have changed while the dialog was open.
                        openAskQuestion(true);
                        break;
                    case COMMENT:
                        openFollowComment(result);
                        break;
                }
                questionDialog.dismiss();
            }
        });
    }

    /**
     * checkWater is true only from the confirmation dialog. Order: water check, then login check,
     * then open NewCommentActivity in "comment" mode flagged as a question, replying to replyTid
     * on a reply page or else to the expert's tid.
     */
    private void openAskQuestion(final boolean checkWater) {
        if (Integer.valueOf(springWater) < askCoin && checkWater) {
            Toast.makeText(ExpertDetailActivity.this, "您的泉水数量不足",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(uid)) {
            Navigator.startLoginForResult(this, LOGIN);
        } else {
            Intent intent = new Intent(ExpertDetailActivity.this,
                    NewCommentActivity.class);
            intent.putExtra("commentType", "comment");
            if (replyTid.isEmpty()) {
                intent.putExtra("tid", expertUrlInfo.getTid());
            } else {
                intent.putExtra("tid", replyTid);
            }
            intent.putExtra("fid", expertInfo.getFid());
            intent.putExtra("isAskQuestion", true);
            startActivityForResult(intent, COMMENT);
        }
    }

    /**
     * data is page JSON mapped to JSModel. A follow-up is allowed for group members or when the
     * user is the follow-up's author (fuid); anyone else only gets a toast. The ASK_QUESTION
     * result code also makes onActivityResult reload the page.
     */
    private void openFollowComment(String data) {
        JSModel jsModel = new Gson().fromJson(data, JSModel.class);
        if (TextUtils.isEmpty(uid)) {
            Navigator.startLoginForResult(this, LOGIN);
        } else if (isGroupMember() || uid.equals(jsModel.getFuid())) {
            Intent intent = new Intent(ExpertDetailActivity.this,
                    NewCommentActivity.class);
            intent.putExtra("commentType", "commentFollow");
            intent.putExtra("fid", expertInfo.getFid());
            intent.putExtra("tid", jsModel.getTid());
            intent.putExtra("pid", jsModel.getPid());
            intent.putExtra("fuid", jsModel.getFuid());
            intent.putExtra("isAskQuestion", true);
            startActivityForResult(intent,
                    ASK_QUESTION);
        } else {
            Toast.makeText(ExpertDetailActivity.this,
                    "亲，您不能点评其他家长的跟帖哦！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Handles every in-page navigation itself and classifies the target by whether its last "/"
     * segment ends in '%': e.g. a URL ending "/item%" gives segment "item%", which switches to
     * reply mode.
     */
    public class ExpertWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded in this same view, and returning true below tells WebView the
            // navigation has already been handled.
            view.loadUrl(url);
            Log.i("webview", url);
            String uid2= UrlUtils.removeQueryParam(url,"uid");
            String[] flag = url.split("/");
            String lastFlag = flag[flag.length - 1];
            if (lastFlag.charAt(lastFlag.length() - 1) == '%') {
                // The hint text doubles as the mode flag that onViewClick compares against, so the
                // two strings must match exactly.
                commentInput.setHint("写评论...");
                String title = "";
                // title stays empty when the URL has no "title" parameter; replyTid keeps its
                // previous value when there is no "tid".
                if (!UrlUtils.getQueryParam(url, "title").isEmpty()) {
                    title = UrlUtils.getQueryParam(url, "title");
                }
                if (!UrlUtils.getQueryParam(url, "tid").isEmpty()) {
                    replyTid = UrlUtils.getQueryParam(url, "tid");
                }
                // Reply pages share the stripped URL under the query title, using the constructor
                // without a share description.
                shareHelper = new ShareHelper(ExpertDetailActivity.this,
                        title, uid2, expertUrlInfo
                        .getAvatar());
            } else {
                // Any other page resets to top-level mode: no reply target, question hint and the
                // expert-level share data.
                replyTid = "";
                commentInput.setHint("我要提问");
                if (TextUtils.isEmpty(shareUrl)) {
                    shareHelper = new ShareHelper(ExpertDetailActivity.this,
                            expertUrlInfo.getTitle(), uid2, expertUrlInfo
                            .getAvatar(), expertUrlInfo.getShareDes());

                } else {
                    shareHelper = new ShareHelper(ExpertDetailActivity.this,
                            expertUrlInfo.getTitle(), shareUrl, expertUrlInfo
                            .getAvatar(),expertUrlInfo.getShareDes());
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler sslErrorHandler, SslError error) {
            sslErrorHandler.cancel(); // 证书无效时不加载
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * xUtils binds clicks on the listed ids to this method. Back mirrors onKeyDown, close always
     * leaves, share works only once a ShareHelper exists, write opens a new post without awaiting
     * a result, and question routes by login, membership and page mode.
     */
    @Event(value = {R.id.back, R.id.share, R.id.write, R.id.question,R.id.iv_close})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back://if else 判断的是问题详情页和专家详情页；点击后退返回展示页面
                if (webView.canGoBack()) {
                    commentInput.setHint("我要提问");
                    replyTid = "";
                    if (TextUtils.isEmpty(shareUrl)) {
                        shareHelper = new ShareHelper(ExpertDetailActivity.this,
                                expertUrlInfo.getTitle(), expertUrlInfo
                                .getUrl(), expertUrlInfo
                                .getAvatar(),expertUrlInfo.getShareDes());

                    } else {
                        shareHelper = new ShareHelper(ExpertDetailActivity.this,
                                expertUrlInfo.getTitle(), shareUrl, expertUrlInfo
                                .getAvatar(),expertUrlInfo.getShareDes());
                    }
                    webView.goBack();
                } else {
                    if (fromUrlScheme) {
                        Intent intent = new Intent();
                        if (SharedPrefs.getString(ExpertDetailActivity.this,
                                "focus_grade", "").equals("")) {
                            intent.setClass(ExpertDetailActivity.this,
                                    WelcomeActivity.class);
                        } else {
                            intent.setClass(ExpertDetailActivity.this,
                                    MainActivity.class);
                        }
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            case R.id.iv_close:
                if (fromUrlScheme) {
                    Intent intent = new Intent();
                    if (SharedPrefs.getString(ExpertDetailActivity.this,
                            "focus_grade", "").equals("")) {
                        intent.setClass(ExpertDetailActivity.this,
                                WelcomeActivity.class);
                    } else {
                        intent.setClass(ExpertDetailActivity.this,
                                MainActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.share:
                if (shareHelper != null){
                    shareHelper.share2(shareListener);

                }

                break;
            case R.id.write:
                Intent intent = new Intent(ExpertDetailActivity.this,
                        NewCommentActivity.class);
                // Posting uses plain startActivity, so returning from it does not reload the page.
                intent.putExtra("commentType", "postnote");
                intent.putExtra("title", "");
                intent.putExtra("fid", expertInfo.getFid());
                startActivity(intent);
                break;
            case R.id.question:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(this, LOGIN);
                } else {
                    if (isGroupMember()) {
                        openAskQuestion(false);
                    } else {
                        // The hint set by ExpertWebViewClient marks a reply page; the comment then
                        // targets replyTid, or the expert's tid, without the question flag and
                        // without a water check.
                        if (commentInput.getHint().toString().equals("写评论...")) {
                            Intent intent1 = new Intent(ExpertDetailActivity.this,
                                    NewCommentActivity.class);
                            intent1.putExtra("commentType", "comment");
                            if (replyTid.isEmpty()) {
                                intent1.putExtra("tid", expertUrlInfo.getTid());
                            } else {
                                intent1.putExtra("tid", replyTid);
                            }
                            intent1.putExtra("fid", expertInfo.getFid());
                            startActivityForResult(intent1, COMMENT);
                        } else {
                            // Category "68" skips the water check and dialog and asks directly.
                            if (expertUrlInfo != null
                                    && expertUrlInfo.getCid() != null
                                    && "68".equals(expertUrlInfo.getCid())) {
                                openAskQuestion(false);
                                return;
                            }
                            // e.g. springWater "3" with askCoin 5 gives 3 < 5 and shows the spring
                            // dialog; otherwise the confirmation dialog shows the cost.
                            if (Integer.valueOf(springWater) < askCoin) {
                                Navigator.showSpringDialog(this);
                            } else {
                                showCommentDialog(ASK_QUESTION, "");
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode,
                    data);
        }
        switch (requestCode) {
            case LOGIN:
                // After login the uid is read again and the info refetched, which rebuilds the
                // buttons, the ShareHelper and the page for the new user.
                uid = SharedPrefs.getString(this, "new_uid", "");
                loadExpertInfo();
                break;
            case ASK_QUESTION:
                // Returning from a follow-up comment reloads the page so the new entry appears.
                webView.reload();
                break;
            case REFRESH_INFO:
                loadExpertInfo();
                break;
            case COMMENT:
                webView.reload();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ShareHelper so a later onActivityResult skips the share SDK call.
        shareHelper = null;

    }

}
