/*
 * Shows a web page inside the school screen. newInstance stores the URL, onCreate reads it back
 * and onCreateView hands it to initWebView. initWebView starts the load, keeps followed links
 * inside the same WebView, and applies the JavaScript, viewport, image, cache and mixed-content
 * settings. schoolActivity holds the host context only when the host is a SchoolActivity, and is
 * cleared on detach.
 */
package com.braleno.garvovia.fragment.school;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SchoolActivity;

/**
 * 学校界面webview
 */
public class SchoolWebFragment extends Fragment {

    /**
     * Bundle key for the URL that newInstance stores and onCreate reads.
     */
    private static final String ARG_URL = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    /**
     * Set only when the host is a SchoolActivity; null otherwise and after onDetach.
     */
    private Context schoolActivity;

    private View rootView;

    private WebView webView;

    /**
     * Read in onCreate and passed to initWebView when the view is built.
     */
    private String url;

    public SchoolWebFragment() {
    }

    public static SchoolWebFragment newInstance(String url) {
        SchoolWebFragment fragment = new SchoolWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SchoolActivity) {
            schoolActivity = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        schoolActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_school_webview, container, false);
        initWebView(url);
        return rootView;
    }

    private void initWebView(String _url) {
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.loadUrl(_url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Always fetches from the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许使用js
        webSettings.setJavaScriptEnabled(true);
        //允许识别viewport标签
        webSettings.setUseWideViewPort(true);
        //允许自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //Android 5.0+需要单独设置Mixed Content Mode
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP content; the call runs only on
            // API 21 and later, where the setter exists.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
