/*
 * Shows a web page inside the app in one of three modes, chosen by the int extra "type". Mode 1 is
 * a signup page: its URL comes from the intent with the stored uid appended, and sharing is
 * hidden. Mode 0 is an organisation page: it posts the org id, uid and app version to a server,
 * and the reply supplies the page URL, QQ, phone and share text; only then is the page loaded. Any
 * other value takes the title, share fields and URL straight from the intent. In every mode the
 * page can call a bridge that opens a confirm dialog and posts an application, closing the screen
 * once the server accepts it.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.OrgDetailInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.UrlRouter;
import com.braleno.garvovia.widget.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 报名详情h5
@ContentView(R.layout.activity_org_webview)
public class OrgWebViewActivity extends BaseActivity{

    /**
     * readIntentParams writes to these views, so they must already be injected when onCreate
     * reaches it.
     */
    @ViewInject(R.id.org_title)
    private TextView titleView;
    @ViewInject(R.id.org_detail_webview)
    private ProgressWebView webView;
    @ViewInject(R.id.layout_bottom)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.share)
    private ImageView shareButton;

    /**
     * Stays null until initShareHelper runs; in mode 0 that waits for the server reply, so share
     * taps before then do nothing.
     */
    private ShareHelper shareHelper;

    /**
     * Created by showApplyDialog and set back to null on cancel or on a successful submit.
     */
    private Dialog applyDialog;

    private int type;   // 0 企构 1 报名h5 其他 通用h5
    /**
     * Read from the intent in mode 1 and the other modes, but filled from the server reply in mode
     * 0; in every case this is the URL loaded into the page.
     */
    private String url;

    private int orgId;
    /**
     * Read from prefs key "new_uid"; an empty string means no uid is appended or known.
     */
    private String uid;

    /**
     * Set from the intent in the other modes or from the server in mode 0, then handed to
     * ShareHelper.
     */
    private String shareTitle;
    private String shareDes;
    private String shareImg;

    /**
     * Only mode 0 fills these, on a successful reply; until then they are null.
     */
    private String qq;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before readIntentParams, since mode 1 appends uid to the URL there.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");

        readIntentParams();

        // Runs after the intent is read because it branches on type and loads url.
        initWebView();
    }

    private void readIntentParams(){
        // A missing extra gives 0, so the organisation mode is the default.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1){
            titleView.setText(R.string.apply_to_join);
            bottomLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.INVISIBLE);

            url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(uid)){
                url = url + "?uid=" + uid;
            }
        } else if (type == 0){
            String title = getIntent().getStringExtra("orgName");
            // An empty or missing name keeps the title from the layout.
            if (!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            // Defaults to 0 when absent; it is sent to the server as "id".
            orgId = getIntent().getIntExtra("orgId", 0);

        } else {
            // Share button visibility is not changed here, so it keeps the layout setting.
            shareTitle = getIntent().getStringExtra("title");
            shareDes = getIntent().getStringExtra("shareDes");
            shareImg = getIntent().getStringExtra("shareImg");
            url = getIntent().getStringExtra("url");

            bottomLayout.setVisibility(View.GONE);

            titleView.setText(shareTitle);
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(){

        webView.setHorizontalScrollBarEnabled(false);
        // 获取webview设置属性
        WebSettings webSettings = webView.getSettings();
        // No cache, so each visit fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);

        // Mixed-content settings exist only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends " jz100app/" plus the version name, so the page sees the app and version in its
        // user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " jz100app/" + SetActivity.getVersionName(this));
        //开启app与h5交互
        webSettings.setJavaScriptEnabled(true);
        // Exposed to page script as jz100, called as jz100.enterApply(params); WebView calls it
        // off the UI thread, so the dialog is posted with runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void enterApply(final String params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showApplyDialog(params);
                    }
                });
            }
        }, "jz100");

        webView.setWebViewClient((new UrlRouter(this)).new UrlWebViewClient("type_order"));

        // Only mode 1 loads at once; mode 0 loads after the server reply, and the other modes load
        // through initShareHelper(null).
        if (type == 1){
            webView.loadUrl(url);
        } else if (type == 0){
            JSONObject json = new JSONObject();
            try {
                // If this throws, the partly filled JSON is still sent.
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                json.put("id", orgId);
                json.put("uid", uid);
                json.put("client", 0);
                json.put("version", versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body field "params" holds the JSON text, e.g.
            // {"id":5,"uid":"42","client":0,"version":12}.
            RequestParams httpRequest = new RequestParams("https://api.example/api/schoolShareData");
            httpRequest.addBodyParameter("params", json.toString());
            HttpRequestManager.post(httpRequest, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ResponseInfo responseInfo = JsonUtil.parseResponse(result, OrgDetailInfo.class);
                        // Status 1 means success; any other status shows the server's error
                        // message, and the page is not loaded.
                        if (responseInfo.getStatus() == 1){
                            url = ((OrgDetailInfo)responseInfo.getSuccess_response()).getH5Url();
                            qq = ((OrgDetailInfo)responseInfo.getSuccess_response()).getQq();
                            phone = ((OrgDetailInfo)responseInfo.getSuccess_response()).getPhone();
                            shareTitle = ((OrgDetailInfo)responseInfo.getSuccess_response()).getShareTitle();
                            shareDes = ((OrgDetailInfo)responseInfo.getSuccess_response()).getShareDes();
                            shareImg = ((OrgDetailInfo)responseInfo.getSuccess_response()).getShareImg();

                            // Called after url and the share fields are set, since it reads them
                            // and loads url.
                            initShareHelper(((OrgDetailInfo)responseInfo.getSuccess_response()).getAuthIcon());
                        } else {
                            Toast.makeText(OrgWebViewActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        // A parse failure is only logged; the page stays blank.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(String errorMsg) {
                    // On network failure only a toast appears; nothing is retried.
                    Toast.makeText(OrgWebViewActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            initShareHelper(null);
        }
    }

    /**
     * Builds the share helper from the current fields and url, then loads url; callers must set
     * those first.
     */
    private void initShareHelper(String icon){
        shareHelper = new ShareHelper(this, shareTitle, url, shareImg, shareDes);
        webView.loadUrl(url);
    }

    private void showApplyDialog(final String params) {
        // A new dialog is built on each call; it stays open while the request runs and closes only
        // on success or cancel.
        applyDialog = new Dialog(this, R.style.MyDialog);
        applyDialog.setCanceledOnTouchOutside(true);
        applyDialog.show();
        applyDialog.setContentView(R.layout.dialog_consult_commit_tip);

        Button commit = (Button) applyDialog.findViewById(R.id.dialog_button_commit);
        Button cancel = (Button) applyDialog.findViewById(R.id.dialog_button_cancel);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApply(params);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field lets the submit handler skip an already dismissed dialog.
                if (applyDialog != null && applyDialog.isShowing()) {
                    applyDialog.dismiss();
                    applyDialog = null;
                }
            }
        });
    }

    private void submitApply(String params){
        // The params string from the page is sent unchanged as the "params" body field.
        RequestParams httpRequest = new RequestParams("https://api.example/api/subApply");
        httpRequest.addBodyParameter("params", params);
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // On status 1 it shows the message, closes the dialog and finishes the
                    // activity; otherwise it shows error_response.msg and the dialog stays for
                    // another try.
                    if (json.getInt("status") == 1) {
                        Toast.makeText(OrgWebViewActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (applyDialog != null) {
                            if (applyDialog.isShowing()) {
                                applyDialog.dismiss();
                            }
                            applyDialog = null;
                        }
                        finish();
                    } else {
                        Toast.makeText(OrgWebViewActivity.this, json.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed replies are only logged, and the dialog stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(OrgWebViewActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a finished share shows feedback; start, error and cancel are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(OrgWebViewActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * xUtils binds these four view ids to this handler.
     */
    @Event(value = {R.id.back, R.id.share, R.id.btn_consult_online, R.id.btn_consult_phone})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                // Sharing is ignored in mode 1 and until the helper exists.
                if (type != 1 && shareHelper != null){
                    shareHelper.share2(shareListener);
                }
                break;
            case R.id.btn_consult_online:
                // qq is null unless the mode 0 request succeeded.
                Navigator.openQqChat(this, qq);
                break;
            case R.id.btn_consult_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; e.g. phone "12345" gives "tel:12345".
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's history and closes the screen only when there is
        // nothing left.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }
}
