package com.dornera.insurance.view.my;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;

/**
 * 我的业绩：网页，标题取 extra "name"，地址取 extra "url"（同 WebViewActivity）
 */
public class MyAchiveActivity extends ActivitySupport {
    private WebView webView = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_my_achie);
        setCenterText(getIntent().getStringExtra("name"));
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview_reg);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(url);
    }

}
