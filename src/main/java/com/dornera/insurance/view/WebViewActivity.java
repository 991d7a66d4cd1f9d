/*
 * Shows the page named by the "url" extra in a WebView. Only when that page is HTTPS on one of
 * PAGE_HOSTS is this activity exposed to its script under JS_NAME. The script calls the
 * @JavascriptInterface methods to open native screens, log analytics events or share an image to
 * WeChat. Screens started for a result report back through onActivityResult, which reloads the
 * starting url. The intent action adds title-bar and back-button behaviour, and the "grade" extra,
 * later replaced by UpdateClientGradeEvent posts, picks the badge in the custom action bar.
 */
package com.dornera.insurance.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.event.UpdateClientGradeEvent;
import com.dornera.insurance.view.client.ClientDetailActivity;
import com.dornera.insurance.view.client.ClientFamilyActivity;
import com.dornera.insurance.view.client.ClientTypeDetailActivity;
import com.dornera.insurance.view.client.CreatePolicyActivity;
import com.dornera.insurance.view.client.PolicyListActivity;
import com.dornera.insurance.view.remind.AddRemindActivity;
import com.dornera.insurance.view.remind.PlanActivity;
import com.dornera.insurance.view.sign.EditSignActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewActivity extends ActivitySupport  {

    /**
     * Starting address, kept after onCreate so onActivityResult can reload it and
     * shouldOverrideUrlLoading can tell whether this window began on one of the app's own pages.
     */
    private String url;
    private WebView webView = null;
    public final static String JS_NAME = "new_china_android";
    /** The hosts of the app's own pages, the only pages given the JS interface */
    private final static List<String> PAGE_HOSTS = Arrays.asList("static.app-backend.example", "static.app.example",
            "static.appserver.example", "static.appvendor.example", "static.backend.example", "static.client-service.example",
            "static.clientapp.example", "static.clientdata.example", "static.insurance-app.example", "static.insureapp.example",
            "static.insurer-app.example", "static.policy-service.example", "static.service.example", "static.shopmall.example");
    /**
     * Badge letter from the intent; only "A", "B" and "C" change the image, and any other value
     * leaves the layout's default.
     */
    private String grade = null;
    /**
     * Read once in onCreate: "new_china_matter_remind" adds an Add button and makes back return
     * RESULT_OK, and "new_china_action_url_sign_history" makes back open MainActivity.
     */
    private String action;

    // 分享场景：1 为朋友圈，其他为好友
    int shareScene;

    /**
     * Edge length in pixels of the square share thumbnail; the source is scaled to 150x150
     * whatever its shape, so a 300x150 image is squeezed horizontally.
     */
    private static final int THUMB_SIZE = 150;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so grade events reach this activity for its
        // whole life.
        EventBus.getDefault().register(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Showing only the custom view hides the standard title; the badge lookups below rely
            // on title_bar_detail being set here.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_detail);
        }
        setContentView(R.layout.activity_webview);

        String name = getIntent().getStringExtra("name");
        setCenterText(name);
        action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equals("new_china_matter_remind")) {
            TextView tvRight = (TextView) findViewById(R.id.tv_comm_right);
            tvRight.setText("添加");
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0: on RESULT_OK onActivityResult reloads the page, which is
                    // fetched without cache.
                    startActivityForResult(new Intent(getApplicationContext(), AddRemindActivity.class), 0);
                }
            });
        }
        grade = getIntent().getStringExtra("grade");
        // A switch on a null String throws NullPointerException, so a missing extra is skipped
        // here.
        if(grade != null) {
            switch (grade) {
                case "A":
                    // getActionBar can be null when the theme has none; then the badge is skipped,
                    // and getCustomView relies on the custom view set above.
                    if (getActionBar() != null)
                        ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.a);
                    break;
                case "B":
                    if (getActionBar() != null)
                        ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.b);
                    break;
                case "C":
                    if (getActionBar() != null)
                        ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.c);
                    break;
                default:
                    break;
            }
        }
        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview_reg);
        // Set before any load so that navigation started by the page goes through MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());

        // Script must run for the page to call the interface methods at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //添加Js和android交互，js里面通过JS_NAME调用本类的方法（只给本应用的网页）
        if (isOwnPage(url))
            webView.addJavascriptInterface(this, JS_NAME);
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置自适应屏幕，两者合用
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // This call replaces the NARROW_COLUMNS set just before, so SINGLE_COLUMN is the layout
        // algorithm in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        //不显示滚动条
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示

        //设置userAgent
        String userAgent = webView.getSettings().getUserAgentString() + " Rong/2.0";
        // The platform's agent string is kept and " Rong/2.0" is added at its end, so every
        // request from this view carries that token.
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setSupportZoom(false);            //是否支持缩放工具


        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The setter exists only from API 16, hence the version check; false keeps file: pages
        // from reading other origins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // On a fresh start the bundle is null and the url loads; on recreation restoreState brings
        // back the history saved in onSaveInstanceState, and a null return (nothing saved) falls
        // back to loading the url.
        if (null == savedInstanceState || webView.restoreState(savedInstanceState) == null)
            webView.loadUrl(url);
    }

    /** Whether the address is a page of the app's own servers, come over HTTPS */
    public static boolean isOwnPage(String url) {
        return url != null && url.startsWith("https://") && PAGE_HOSTS.contains(Uri.parse(url).getHost());
    }

    private String buildTransaction(final String type) {
        // Gives a per-send id: "img" followed by the current milliseconds, or just the
        // milliseconds when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    @JavascriptInterface
    public void shareCard(String type, final String url) {
        // "1" selects the WeChat timeline and any other number a chat; a non-numeric type throws
        // NumberFormatException before any image is fetched. Stored in a field because the Glide
        // callback reads it later.
        shareScene = Integer.parseInt(type);
        // Interface methods are called off the main thread, while Glide's into() must run on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext())
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The full bitmap is sent as the image and a scaled PNG copy as
                                // the thumbnail bytes.
                                WXImageObject imgObj = new WXImageObject(resource);
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = imgObj;
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, THUMB_SIZE, THUMB_SIZE, true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] result = baos.toByteArray();
                                try {
                                    baos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                msg.thumbData = result;

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("img");
                                req.message = msg;

                                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");

                                // Analytics records which scene was chosen before the request is
                                // sent.
                                if (shareScene == 1)
                                    MobclickAgent.onEvent(mActivitySupport, "CLICK_XIN_HUA_SHARE_WX_CIRCLE");
                                else
                                    MobclickAgent.onEvent(mActivitySupport, "CLICK_XIN_HUA_SHARE_WX_FRIEND");
                                // Same test as above: 1 goes to WXSceneTimeline, anything else to
                                // WXSceneSession.
                                req.scene = (shareScene == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                        });
            }
        });
    }


    @Subscribe
    public void onEventMainThread(UpdateClientGradeEvent event) {
        // Uses the same letter-to-drawable mapping as onCreate when another screen posts a new
        // grade; letters other than A, B and C leave the badge as it is.
        switch (event.grade) {
            case "A":
                if (getActionBar() != null)
                    ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.a);
                break;
            case "B":
                if (getActionBar() != null)
                    ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.b);
                break;
            case "C":
                if (getActionBar() != null)
                    ((ImageView) getActionBar().getCustomView().findViewById(R.id.comm_right)).setImageResource(R.drawable.c);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    @JavascriptInterface
    public void clientDetail() {
        Intent intent = new Intent(getApplicationContext(), ClientDetailActivity.class);
        // Forwards the uid this window was started with, not one from the page. Request code 1
        // makes onActivityResult reload on RESULT_OK or close this window on RESULT_FIRST_USER.
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void statisticClientDetail(String eventId) {
        // The page picks the event id; it is logged as given.
        MobclickAgent.onEvent(mActivitySupport, eventId);
    }

    @JavascriptInterface
    public void getMateSignLocation(String smid, String name) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        // Opens a further instance of this activity; the address is HTTPS on a listed host, so
        // that window also gets the interface. smid is appended as given, without URL encoding.
        intent.putExtra("url", "https://static.appvendor.example/winner2/html/customers/userSignHistory.html?smid=" + smid);
        intent.putExtra("name", name + "的签到");
        startActivity(intent);
    }

    @JavascriptInterface
    public void getSignClientDetail(String uid, String name, String grade) {
        // Any non-null action makes onResume lock portrait; this one matches neither action with
        // special back handling.
        Intent intent = new Intent("new_china_action_url_user_detail");
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("grade", grade);
        // The new page address combines the smid from spu.getUserSMID() and the uid from the page;
        // grade and uid travel as extras so the new window shows the badge and forwards the uid.
        intent.putExtra("url", "https://static.appvendor.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + uid);
        startActivity(intent);
    }


    @JavascriptInterface
    public void editSign(String usid, String remarkStr) {
        // Request code 0: a RESULT_OK from the editor reloads this page.
        Intent intent = getMyIntent(null, EditSignActivity.class);
        intent.putExtra("usid", usid);
        intent.putExtra("remark", remarkStr);
        startActivityForResult(intent, 0);
    }

    @JavascriptInterface
    public void addPolicy(String jsonStr) {
        Intent intent = new Intent(getApplicationContext(), CreatePolicyActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        // The page's JSON is passed on as a raw string, unparsed.
        intent.putExtra("jsonStr", jsonStr);
        startActivityForResult(intent, 0);
    }

    @JavascriptInterface
    public void getPlanReadDetail(String title, String url) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("name", title);
        // The page supplies the address; the new window gets the interface only if isOwnPage
        // accepts it.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void getPolicyList() {
        Intent intent = new Intent(getApplicationContext(), PolicyListActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        startActivity(intent);
    }

    @JavascriptInterface
    public void addRemind() {
        Intent intent = new Intent(getApplicationContext(), AddRemindActivity.class);
        startActivityForResult(intent, 0);
    }


    @JavascriptInterface
    public void addClientPlan(String url) {
        // Started without a result, so nothing here reloads when the plan screen closes.
        Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
        intent.putExtra("name", "计划书");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void giveGift() {
        Intent intent = new Intent(getApplicationContext(), ShopWebViewActivity.class);
        intent.putExtra("name", "商城");
        // Opens the shop in ShopWebViewActivity with the user's smid in the query.
        intent.putExtra("url", "https://static.appvendor.example/winner2/html/shop/index.html?smid=" + spu.getUserSMID());
        startActivity(intent);
    }

    @JavascriptInterface
    public void getFellowList(String provinceName) {
        Intent intent = new Intent(getApplicationContext(), ClientTypeDetailActivity.class);
        intent.putExtra("typeName", provinceName);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        // Same screen as getJobList; the two calls differ only in this action and in what typeName
        // holds.
        intent.setAction("new_china_action_get_detail_of_fellow");
        startActivity(intent);
    }

    @JavascriptInterface
    public void getJobList(String job) {
        Intent intent = new Intent(getApplicationContext(), ClientTypeDetailActivity.class);
        intent.setAction("new_china_action_get_detail_of_peer");
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        intent.putExtra("typeName", job);
        startActivity(intent);
    }

    @JavascriptInterface
    public void getFamilyList(String clientName) {
        Intent intent = new Intent(getApplicationContext(), ClientFamilyActivity.class);
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        intent.putExtra("name", clientName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 0 and 1 both reload on RESULT_OK; request 1 with RESULT_FIRST_USER also closes
        // this window; a cancelled result changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
            webView.loadUrl(url);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            webView.loadUrl(url);
        if (requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER)
            finish();
    }

    @Override
    protected void onResume() {
        // Any window started with an action is locked to portrait before resuming; windows without
        // one keep the default orientation.
        if (getIntent().getAction() != null)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history that onCreate restores after recreation.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // The sign-history window always returns to MainActivity and the remind window always
        // returns RESULT_OK, both ignoring WebView history; every other window steps back through
        // history before closing.
        if (!TextUtils.isEmpty(action) && action.equals("new_china_action_url_sign_history")) {
            startActivity(getMyIntent(null, MainActivity.class));
            finish();
        } else {
            if (!TextUtils.isEmpty(action) && action.equals("new_china_matter_remind")) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }



    /**
     * Inner, not static, so it can read the activity's url; every override but
     * shouldOverrideUrlLoading only calls super.
     */
    public class MyWebViewClient extends WebViewClient {

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // a call, or a page elsewhere reached from one of the app's pages, opens outside, away from the JS interface
            if (url.startsWith("tel:") || isOwnPage(WebViewActivity.this.url) && !isOwnPage(url)) {
                handled = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                // The default client returns false, so the WebView loads the address itself.
                handled = super.shouldOverrideUrlLoading(view, url);
            }

            return handled;
        }


    }
}
