/*
 * Shows a forum thread or article in a WebView and lets the user share it or answer it. onCreate
 * reads the launch extras and builds the page address from tid when no url is given. It then wires
 * the page's "jz100" script object and loads the page through HttpRequestManager.route. The reply
 * button and the page's replyToPost both open NewCommentActivity for REQUEST_COMMENT, and a
 * RESULT_OK answer reloads the page. Back, from either the arrow or the hardware key, first walks
 * the WebView history, and a successful share is reported to the server for the stored uid.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.UrlRouter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The thread/article page: shows "url", or else the thread page of "tid", with share and reply.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    /**
     * Request code used by both comment launches. It lets onActivityResult tell a finished comment
     * apart from the other results it also passes to UMShareAPI.
     */
    private static final int REQUEST_COMMENT = 1;

    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.web_view)
    private WebView webView;
    @ViewInject(R.id.reply)
    private View replyButton;

    private String tid;
    private String fid;
    private String title;
    /**
     * True when the screen was opened from a push. In that case, leaving the first page starts
     * MainActivity before this activity finishes.
     */
    private boolean fromPushReceiver;
    private ShareHelper shareHelper;

    /**
     * Only onResult does real work: it shows a toast and calls reportShare. An error only shows a
     * toast, and start and cancel are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(WebActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            reportShare();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(WebActivity.this, "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tid = getIntent().getStringExtra("tid");
        fid = getIntent().getStringExtra("fid");
        title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String shareUrl = getIntent().getStringExtra("shareUrl");
        fromPushReceiver = getIntent().getBooleanExtra("fromPushReceiver", false);

        // Without a url extra, the thread address is built from tid. If tid is also missing, the
        // query carries the text null, because string concatenation turns a null into that word.
        if (TextUtils.isEmpty(url)) {
            url = "http://forum.example/index.php/Port_v2/Community/threadArticle?client=0&tid=" + tid + "&sort=0&page=1&ajax=0";
        }
        titleText.setText(title);
        // Only a thread can be replied to.
        replyButton.setVisibility(TextUtils.isEmpty(tid) ? View.GONE : View.VISIBLE);
        // The share link falls back to the loaded address, which may be the one just built from
        // tid.
        shareHelper = new ShareHelper(this, title, TextUtils.isEmpty(shareUrl) ? url : shareUrl);

        webView.getSettings().setJavaScriptEnabled(true);
        // Navigation inside the page is handed to a UrlRouter client built for this activity with
        // the argument "type_t".
        webView.setWebViewClient(new UrlRouter(this).new UrlWebViewClient("type_t"));
        // The page's script sees this object as "jz100". replyToPost expects JSON with string
        // fields "pid" and "fuid", and sends them as a "reply" together with this screen's tid and
        // fid. Without a stored "new_uid" it opens login instead. Malformed JSON or a missing key
        // is only printed, so nothing opens.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void replyToPost(String json) {
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(WebActivity.this, "new_uid", ""))) {
                    Navigator.startLogin(WebActivity.this);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Intent intent = new Intent(WebActivity.this, NewCommentActivity.class);
                        intent.putExtra("commentType", "reply");
                        intent.putExtra("tid", tid);
                        intent.putExtra("fid", fid);
                        intent.putExtra("pid", jsonObject.getString("pid"));
                        intent.putExtra("fuid", jsonObject.getString("fuid"));
                        startActivityForResult(intent, REQUEST_COMMENT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "jz100");
        // route() is applied to both a given and a built address before loading.
        webView.loadUrl(HttpRequestManager.route(url));
    }

    @Event({R.id.back, R.id.share, R.id.reply})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.share:
                shareHelper.share2(shareListener);
                break;
            case R.id.reply:
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_uid", ""))) {
                    Navigator.startLogin(this);
                } else {
                    Intent intent = new Intent(this, NewCommentActivity.class);
                    intent.putExtra("commentType", "comment");
                    intent.putExtra("tid", tid);
                    intent.putExtra("fid", fid);
                    startActivityForResult(intent, REQUEST_COMMENT);
                }
                break;
        }
    }

    /**
     * Used by both the back view and the hardware back key. Stepping back in page history always
     * wins. Only at the first page does the activity finish, and it opens MainActivity first when
     * fromPushReceiver is set.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (fromPushReceiver) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled here. Repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed to UMShareAPI before the comment
        // check.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A posted comment or reply shows after reloading the thread.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            webView.reload();
        }
    }

    /**
     * Sends {"uid": stored uid, "tag": "1"} as the form field "params" after a share. Nothing is
     * sent when no uid is stored, and the callback ignores both success and failure.
     */
    private void reportShare() {
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("tag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Community/shareArticleCallBack");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.send(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
