/*
 * Shows the address from the "externalUrl" intent extra in a progress web view, or shows it as
 * plain text when it is not an http or https address. configureWebView sets the page settings and
 * appends the app version to the user agent. It also sends in-page navigation through UrlRouter's
 * client and writes page titles, shortened, into the title bar. The Back key steps back through
 * web history before it closes the screen.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.util.UrlRouter;
import com.braleno.garvovia.widget.ProgressWebView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_external_webview)
public class ExternalWebViewActivity extends BaseActivity {

    @ViewInject(R.id.external_webview)
    private ProgressWebView webView;
    @ViewInject(R.id.tv_info)
    private TextView infoView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.textBack)
    private ImageView backButton;

    /**
     * Replaced in onCreate by the intent extra.
     */
    private String externalUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        externalUrl = getIntent().getStringExtra("externalUrl");
        if (externalUrl.startsWith("https://") || externalUrl.startsWith("http://")) {
            configureWebView(webView);

            webView.loadUrl(externalUrl);
        } else {
            // not a web address: show the raw text instead of the page
            infoView.setText(externalUrl);
            infoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {

        webView.setHorizontalScrollBarEnabled(false);
        WebSettings s = webView.getSettings();
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A wide viewport honours the page's viewport meta tag, and with overview mode off the
        // page is not zoomed out to fit the screen width.
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(false);
        s.setLoadsImagesAutomatically(true);
        s.setLoadsImagesAutomatically(true);

        String openUa = s.getUserAgentString();
        Log.i("userAgent", openUa + "" + SetActivity.getVersionName(this));
        // The version name is joined to the default agent with no separator between them.
        s.setUserAgentString(openUa + "" + SetActivity.getVersionName(this));

        s.setJavaScriptEnabled(true);
        //与js绑定
        webView.addJavascriptInterface(new Object() {


        }, "");

        UrlRouter urlRouter = new UrlRouter(this);
        // The client is an inner-class instance of the router, tagged "type_external".
        UrlRouter.UrlWebViewClient client = urlRouter.new UrlWebViewClient("type_external");
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title longer than 8 characters is cut to its first 8 plus "...". For example,
                // a 10-character title shows 8 characters and then "...", while an 8-character
                // title is shown whole.
                if (title.length() > 8) {
                    titleView.setText(title.substring(0, 8) + "...");
                } else {
                    titleView.setText(title);
                }
            }
        });
    }

    @Event(value = R.id.textBack)
    private void onBackClicked(View v) {
        switch (v.getId()) {
            case R.id.textBack:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first walks back through the page history. Only when no history is left
        // does it finish the activity and then pass the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();//返回上一页
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                finish();
            return super.onKeyDown(keyCode, event);
        }
    }

}
