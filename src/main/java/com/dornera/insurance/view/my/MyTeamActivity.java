package com.dornera.insurance.view.my;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.widght.MyAchivePopupWindow;

public class MyTeamActivity extends ActivitySupport implements MyAchivePopupWindow.OnChooseGradeLis {
    private WebView webView = null;
    ActivitySupport activitySupport;
    MyAchivePopupWindow myAchivePopupWindow;
    String stid, type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_right_image);
        }
        setContentView(R.layout.activity_my_achie);
        activitySupport = this;
        stid = spu.getUserSTID();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("stid")))
            stid = getIntent().getStringExtra("stid");
        setCenterText(getIntent().getStringExtra("name"));
        getRightView().setText("今日");
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAchivePopupWindow == null)
                    myAchivePopupWindow = new MyAchivePopupWindow(activitySupport);
                myAchivePopupWindow.showAsDropDown(v, 0, 5);
            }
        });
        webView = (WebView) findViewById(R.id.webview_reg);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(this, "new_china_android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false); // 设置水平不显示
        webView.setVerticalScrollBarEnabled(false); // 设置垂直不显示
        String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
                + " Rong/2.0";
        webView.getSettings().setUserAgentString(USER_AGENT_STRING);
        webView.getSettings().setSupportZoom(false);// 不可放大或缩小
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);// 支持插件
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        type = "TODAY";  // type TODAY YESTERDAY THISWEEK LASTWEEK THISMONTH LASTMONTH
        webView.loadUrl("https://static.appserver.example/winner2/html/performance/group.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);

    }

    @Override
    protected TextView getRightView() {
        if (getActionBar() != null)
            return (TextView) getActionBar().getCustomView().findViewById(R.id.tv_comm_right);
        return null;
    }

    @JavascriptInterface
    public void team_signin() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "https://static.appserver.example/winner2/html/performance/signin.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
        intent.putExtra("name", "签到明细");
        startActivity(intent);
    }

    @JavascriptInterface
    public void team_visit() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "https://static.appserver.example/winner2/html/performance/visit.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
        intent.putExtra("name", "拜访明细");
        startActivity(intent);
    }

    @JavascriptInterface
    public void team_gift() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "https://static.appserver.example/winner2/html/performance/gift.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
        intent.putExtra("name", "赠礼明细");
        startActivity(intent);
    }

    @JavascriptInterface
    public void team_create() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "https://static.appserver.example/winner2/html/performance/create.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
        intent.putExtra("name", "客户明细");
        startActivity(intent);
    }

    @JavascriptInterface
    public void team_ins() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", "https://static.appserver.example/winner2/html/performance/ins.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
        intent.putExtra("name", "保单明细");
        startActivity(intent);
    }

    /**
     * WebViewClient是协助WebView去处理诸如用户请求页面、必要时更新访问历史、待新页面载入的一些动作的工具类，还用于接收关于渲染过程中的
     * notifications/requests通知和请求；
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * 用于处理页面加载的URLs，它返回等于false的值，允许WebView加载URLs；
         * 否则，当前的包含该WebView的window会使用系统处理URLs逻辑手动的处理URLs；
         * 如：打电话，发邮件。如果只想处理当前window，可以直接返回其父类的shouldOverrideUrlLoading(WebView,
         * String)调用；否则，返回false
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!WebViewActivity.isOwnPage(url)) { // a page elsewhere opens outside, away from the JS interface
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        /**
         * 为WebView处理页面加载资讯提供了一个机会来拦截URL
         */
        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Notify the host application that a page has finished loading. This
         * method is called only for main frame. When onPageFinished() is called,
         * the rendering picture may not be updated yet. To get the notification
         * for the new Picture, use
         * {@link android.webkit.WebView.PictureListener#onNewPicture}.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Notify the host application that a page has started loading. This
         * method is called once for each main frame load so a page with iframes
         * or framesets can call onPageStarted one or more times. The host
         * application should handle all the frames for a particular main frame
         * with the same java object. For example, if the host application adds a
         * JavaScript interface with
         * {@link WebView#addJavascriptInterface} to one frame, it should also add
         * it to any child frames.
         *
         * @param view    The WebView that initiated the callback.
         * @param url     The url of the page.
         * @param favicon A Bitmap containing the favicon for this page if the
         *                favicon has already been loaded and cached.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 用于报告遇到的不可恢复的错误（Report an error to the host application.
         * These errors are unrecoverable (i.e. the main resource is
         * unavailable). The errorCode parameter corresponds to one of the
         * ERROR_* constants.）
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            webView.loadUrl("");
        }
    }

    @Override
    protected void onResume() {
        if (getIntent().getAction() != null)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onChoose(int grade) {
        switch (grade) {
            case 0:
                type = "TODAY";
                getRightView().setText("今日");
                break;
            case 1:
                type = "THISWEEK";
                getRightView().setText("本周");
                break;
            case 2:
                type = "THISMONTH";
                getRightView().setText("本月");
                break;
            case 3:
                type = "YESTERDAY";
                getRightView().setText("昨天");
                break;
            case 4:
                type = "LASTWEEK";
                getRightView().setText("上周");
                break;
            case 5:
                type = "LASTMONTH";
                getRightView().setText("上月");
                break;
        }
        webView.loadUrl("https://static.appserver.example/winner2/html/performance/group.html?smid=" + spu.getUserSMID() + "&stid=" + stid + "&dateType=" + type);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
