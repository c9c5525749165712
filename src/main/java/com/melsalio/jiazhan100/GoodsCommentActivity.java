/*
 * Shows a goods comment web page and, for a logged-in user who has bought the goods, a button to
 * write a comment. The URL from the intent gets "&uid=" plus the stored uid appended before
 * loading. With no stored uid the button is hidden. Otherwise checkBought asks the server, and the
 * button appears with a click listener only when isBuy is 1. The button opens NewCommentActivity
 * for result, and a RESULT_OK reply reloads the page so the new comment shows.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends BaseActivity{

    /**
     * Request code for the comment screen, matched in onActivityResult.
     */
    private static  final int REQUEST_COMMENT = 1;
    private WebView webView;
    private TextView commentButton;
    private  String goodsId;
    private String userId;
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        webView = (WebView) findViewById(R.id.webView);
        String url = getIntent().getStringExtra("url");
        goodsId = getIntent().getStringExtra("gid");
        // An empty value means no logged-in user, which hides the comment button without asking
        // the server.
        userId = SharedPrefs.getConfigString(this, "new_uid","");
        commentButton = (TextView) findViewById(R.id.tv_goods_comment);
        if(TextUtils.isEmpty(userId)){
            commentButton.setVisibility(View.GONE);
        }else{
            // 获取评论按钮是否显示
            checkBought();
        }
        // Local variable that shadows the field; it reads the same key with the same default, so
        // it holds the same value.
        String userId = SharedPrefs.getConfigString(this, "new_uid", "");
        // Appended with "&", so the passed URL is expected to already have a query string; for
        // example "…?gid=5" with uid 42 becomes "…?gid=5&uid=42". With no login the uid parameter
        // is left empty.
        url = url + "&uid=" + userId;
        webView.loadUrl(url);
        setupWebView();

        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setupWebView(){
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);
        String oldUserAgent = webSettings.getUserAgentString();
        // Adds the app version name from SetActivity to the WebView's default user agent, so the
        // page can see which app version loads it.
        webSettings.setUserAgentString(oldUserAgent + "" + SetActivity.getVersionName(this));
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true for every request means the WebView never follows links itself,
                // and nothing else is done with them, so the user stays on the loaded page.
                return true;
            }

        });

        // Only methods marked with JavascriptInterface can be called from page scripts; this
        // object exposes showToast so the page can show a native toast.
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void showToast(String toast){
                Toast.makeText(GoodsCommentActivity.this,toast, Toast.LENGTH_SHORT).show();
            }
        },"");
    }

    /**
     * 检查是否已购买 决定评论按钮是否显示
     */
    private void checkBought(){
        // 是否已购买
        JSONObject jsonObject =new JSONObject();
        // Sends the uid, the goods id and the stored token, with a fixed fallback when no token is
        // stored. A JSON error is only printed, and the request is still sent.
        try {
            jsonObject.put("uid",userId);
            jsonObject.put("",goodsId);
            jsonObject.put("token",SharedPrefs.getConfigString(this,"new_token","027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest=new RequestParams("https://legacy.example/index.php/Port_v2/Course/isBuyGoods");
        // Sent as a plain JSON string in the "params" field, without encryption.
        httpRequest.addBodyParameter("params",jsonObject.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A non-1 status shows error_response.msg, and the button keeps the visibility
                    // set in onCreate.
                    if(jsonObject.getInt("status")==1){
                        // 已经购买
                        if(jsonObject.getJSONObject("success_response").getInt("isBuy")==1){
                            commentButton.setVisibility(View.VISIBLE);
                            // The listener is attached only after the purchase check succeeds, so
                            // the button does nothing until then.
                            commentButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openCommentActivity();
                                }
                            });

                        }else{
                            commentButton.setVisibility(View.GONE);
                        }

                    }else{
                        Toast.makeText(GoodsCommentActivity.this,jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(GoodsCommentActivity.this,"", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Tells NewCommentActivity this is a goods comment and for which gid; it is started for result
     * so a posted comment can trigger a reload.
     */
    private void openCommentActivity(){
        Intent intent = new Intent(this,NewCommentActivity.class);
        intent.putExtra("commentType", "goodsComment");
        intent.putExtra("gid", goodsId);
        startActivityForResult(intent,REQUEST_COMMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case  REQUEST_COMMENT:
                // Reloads only on RESULT_OK, so a cancelled comment screen leaves the page as it
                // was.
                if(resultCode==RESULT_OK){
                    webView.reload();
                }
                break;
        }
    }
}
