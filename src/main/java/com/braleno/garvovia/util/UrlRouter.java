/*
 * Decides, for links tapped inside a WebView, whether to load them in place, rewrite them or open
 * a native screen. Each UrlWebViewClient is fixed to one link type when it is constructed. It
 * routes through the outer activity, which launches the intents and receives their results. The
 * empty type from the no-argument constructor falls to the default branch, which loads links
 * unchanged.
 */
package com.braleno.garvovia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsalio.jiazhan100.ContestSignUpActivity;
import com.melsalio.jiazhan100.PayActivity;
import com.melsalio.jiazhan100.TakePassWord;

public class UrlRouter {
    private String tag;
    Activity activity;
    public UrlRouter(Activity activity){
        this.activity=activity;
    }

    public class UrlWebViewClient extends WebViewClient {
        private String urlType;
        public UrlWebViewClient(){
            this.urlType="";
        }
        public UrlWebViewClient(String urlType){
            this.urlType=urlType;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Returning true below means the WebView does not load the URL itself; each branch
            // loads it or hands it off explicitly.
            switch (urlType){
                case "type_t" :
                    String threadId;
                    if(url.contains("tid")){
                        threadId=UrlUtils.getQueryParam(url,"tid");
                    }
                    else{
                        // Without a tid parameter, the id is the second dash-separated piece of
                        // the last path segment; for example, ".../thread-12345-1-1.html" gives
                        // "12345". If there are fewer than two pieces, the link loads as it is.
                        String[] items=url.split("/");
                        String[] parts=items[items.length-1].split("-");
                        if(parts.length<2){
                            webView.loadUrl(url);
                            break;
                        }
                        threadId=parts[1];
                    }
                    webView.loadUrl(buildThreadUrl(threadId));
                    break;
                case "type_external" :
                    webView.loadUrl(url);
                    break;
                case "type_good_course":
                    Intent intent= new Intent(activity, TakePassWord.class);
                    intent.putExtra("url",url);
                    intent.putExtra("isGoodCourse",true);
                    intent.putExtra("title","好课");
                    activity.startActivity(intent);
                    break;
                case "type_order":
                    // Only links starting with "http" can be trade links. Those containing
                    // act=apptrade open a native screen with request code 3, and tag=2 chooses
                    // contest sign-up over payment.
                    String prefix = url.substring(0, 4);//判断是否是外部链接
                    if (prefix.equals("http")) {
                        if(url.contains("act=apptrade")){
                            if (url.contains("tag=2")) { //判断该链接是否是大赛报名的链接
                                intent= new Intent(activity, ContestSignUpActivity.class);
                                intent.putExtra("url",url);
                                activity.startActivityForResult(intent, 3);
                            } else {
                                intent= new Intent(activity, PayActivity.class);
                                intent.putExtra("url",url);
                                activity.startActivityForResult(intent, 3);
                            }
                        }else{
                            webView.loadUrl(url);
                            return false;
                        }
                    } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                        // mailto, geo and tel links go to whatever app handles ACTION_VIEW. Any
                        // other scheme is dropped, because the method still returns true.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    break;
                default:
                    webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load, so the page is not shown.
            handler.cancel();//证书有误时停止加载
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
        /**
         * Rewrites a thread id into the forum article URL that the type_t branch loads.
         */
        private String buildThreadUrl(String threadId){
            return "http://forum.example/index.php/Port_v2/Community/threadArticle?client=0&tid="+threadId+"&sort=0&page=1&ajax=0";
        }
    }
}
