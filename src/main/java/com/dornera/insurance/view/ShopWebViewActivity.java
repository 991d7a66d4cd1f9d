/*
 * Hosts a shop web page in a WebView and exposes this activity to the page's JavaScript as
 * "new_china_android", so the page can drive ordering and WeChat payment. A page call to
 * commitOrder dims the screen and posts the order JSON to the confirm endpoint, stores the
 * returned id in oid, then the private payOrder asks the payment endpoint for parameters, restores
 * the alpha and hands a PayReq to the WeChat SDK. The outcome comes back as a PayEvent over
 * EventBus, and onEventMainThread loads either that order's detail page (using oid) or the order
 * list.
 */
package com.dornera.insurance.view;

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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.PayEvent;
import com.dornera.insurance.util.ScreenUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商城新页面Activity
 */
public class ShopWebViewActivity extends ActivitySupport {
    private WebView webView = null;

    /**
     * Initial page taken from the "url" extra; reloaded by onActivityResult on request code 0 with
     * RESULT_OK.
     */
    private String url;
    /**
     * Same as this; inner callbacks and runnables use it as the context for ScreenUtils and
     * CommonCallback.
     */
    ShopWebViewActivity shopActivity;
    /**
     * Created and registered in onCreate; every payment path checks isWXAppInstalled on it first,
     * so it must exist before the page can call in.
     */
    private IWXAPI api;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration must precede any PayEvent post or the payment result is lost; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        //获取ActionBar对象，并取得相应的customView对象
        final ActionBar actionBar = getActionBar();
        // getActionBar can be null for themes without an action bar, so the custom title bar is
        // only set when one exists.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_shop_web_view);
        shopActivity = this;
        //动态注册微信App
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        String title = getIntent().getStringExtra("name");
        setCenterText(title);
        setRightText("我的订单");
        // Hides the "my orders" button while the order list is shown; onPageStarted makes it
        // visible again when the shop index page starts loading.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRightView().setVisibility(View.GONE);
                webView.loadUrl("https://static.shopmall.example/winner2/html/shop/orderlist.html?smid=" + spu.getUserSMID());
            }
        });

        // Kept in a field but only read here: the "order" and "orderDetail" actions start with the
        // orders button hidden.
        action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && (action.equals("order") || action.equals("orderDetail"))) {
            getRightView().setVisibility(View.GONE);
        }

        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview_reg);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach only the methods marked @JavascriptInterface; getOrderDetail() and
        // the private payOrder stay native-only.
        webView.addJavascriptInterface(this, "new_china_android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // This call replaces the NARROW_COLUMNS setting just above, so SINGLE_COLUMN is the layout
        // in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条  
        webView.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        // The page's server sees the default WebView agent with " Rong/2.0" appended.
        String userAgent = webView.getSettings().getUserAgentString() + " Rong/2.0";
        webView.getSettings().setUserAgentString(userAgent);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Restore the state if it is not null, else load the page
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Opens WebViewActivity with a fixed title and url extra; startActivity from the application
     * context works here because no result is expected.
     */
    @JavascriptInterface
    public void giveGift() {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("name","赠送礼物");
        intent.putExtra("url","xxxx");
        startActivity(intent);
    }


    /**
     * Native-only variant used by the PayEvent handler; it reads oid, which is "" until
     * commitOrder's confirm succeeds or payOrder(uid, orderId) runs, giving "&oid=" with no value.
     */
    public void getOrderDetail() {
        webView.loadUrl("https://static.shopmall.example/winner2/html/shop/orderDetail.html?smid=" + spu.getUserSMID() + "&oid=" + oid);
    }

    @JavascriptInterface
    public void getOrderDetail(final String orderId) {
        // WebView calls JavaScript interface methods on a background thread, and loadUrl must run
        // on the WebView's thread, hence the post.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://static.shopmall.example/winner2/html/shop/orderDetail.html?smid=" + spu.getUserSMID() + "&oid=" + orderId);
            }
        });
    }

    /**
     * Links order confirmation, payment and the post-payment detail page; written from network
     * callbacks and read by getOrderDetail().
     */
    private String oid = "";

    /**
     * Without WeChat installed it only shows a toast and sends nothing. Otherwise the screen is
     * dimmed on the UI thread, since this method runs on the WebView's JavaScript thread, and
     * stays dimmed until payment parameters arrive or UndimCallback restores it on failure.
     */
    @JavascriptInterface
    public void commitOrder(final String uid, final String orderJson) {
        final boolean wxInstalled = api.isWXAppInstalled();
        if (wxInstalled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.backgroundAlpha(shopActivity, 0.5f);
                }
            });
            OkHttpUtils
                    .postString()
                    .url("https://api2.shopmall.example/winner/mall/confirm/order.json")
                    .content(orderJson)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new UndimCallback() {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {
                            // The confirm response's "data" field is taken as the order id;
                            // payOrder(uid) reads it back from oid, so it must be stored before
                            // that call.
                            oid = dataJsonObj.get("data").getAsString();
                            payOrder(uid);
                        }
                    });
        } else {
            showShort("请先安装微信");
        }
    }

    /**
     * Cancel and failure both show the order's detail page so it can be paid later; success shows
     * the full order list.
     */
    @Subscribe
    public void onEventMainThread(PayEvent event) {
        switch (event.getWxPayEnum()) {
            case WX_PAY_CANCEL:
                getOrderDetail();
                break;
            case WX_PAY_FAIL:
                getOrderDetail();
                break;
            case WX_PAY_SUCCESS:
                webView.loadUrl("https://static.shopmall.example/winner2/html/shop/orderlist.html?smid=" + spu.getUserSMID());
                break;
            default:
                break;
        }

    }

    /**
     * Page-initiated payment of an existing order: it sets oid itself instead of confirming first.
     * It does not dim the screen, and its plain CommonCallback leaves the alpha unchanged on fail
     * or error.
     */
    @JavascriptInterface
    public void payOrder(String uid, String orderId) {
        final boolean wxInstalled = api.isWXAppInstalled();
        oid = orderId;
        if (wxInstalled) {
            OkHttpUtils
                    .post()
                    .url("https://api2.shopmall.example/winner/mall/app/payment.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("uid", uid)
                    .addParams("oid", orderId)
                    .addParams("channel", "1")
                    .build()
                    .execute(new CommonCallback(this) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenUtils.backgroundAlpha(shopActivity, 1f);
                                }
                            });
                            JsonPrimitive paymentPrimitive = dataJsonObj.getAsJsonPrimitive("payment");
                            // toString gives the JSON-quoted form of the string. For a primitive
                            // holding {"appid":"a"}, toString is "{\"appid\":\"a\"}"; dropping the
                            // first and last character and every backslash gives {"appid":"a"},
                            // which Gson parses as an object.
                            String payment = paymentPrimitive.toString();
                            //处理后台返回的支付字符串的“”和\
                            payment = payment.substring(1);
                            payment = payment.substring(0, payment.length() - 1);
                            payment = payment.replace("\\", "");
                            JsonObject paymentJson = new Gson().fromJson(payment, JsonObject.class);
                            // A missing key makes get return null and getAsString throw, which
                            // lands in the catch and shows the failure toast instead of sending a
                            // request.
                            try {
                                PayReq request = new PayReq();
                                request.appId = paymentJson.get("appid").getAsString();
                                request.partnerId = paymentJson.get("partnerid").getAsString();
                                request.prepayId = paymentJson.get("prepayid").getAsString();
                                request.nonceStr = paymentJson.get("noncestr").getAsString();
                                request.timeStamp = paymentJson.get("timestamp").getAsString();
                                request.packageValue = paymentJson.get("package").getAsString();
                                request.sign = paymentJson.get("sign").getAsString();
                                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                api.sendReq(request);
                            } catch (Exception e) {
                                showShort("确认订单失败，请稍后重试");
                            }

                        }
                    });
        }
    }

    /**
     * Same request and payment handling as payOrder(uid, orderId), but the order id comes from oid
     * set by commitOrder, and UndimCallback restores the dimmed screen if the request fails.
     */
    private void payOrder(String uid) {
        final boolean wxInstalled = api.isWXAppInstalled();
        if (wxInstalled) {
            OkHttpUtils
                    .post()
                    .url("https://api2.shopmall.example/winner/mall/app/payment.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("uid", uid)
                    .addParams("oid", oid)
                    .addParams("channel", "1")
                    .build()
                    .execute(new UndimCallback() {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenUtils.backgroundAlpha(shopActivity, 1f);
                                }
                            });
                            JsonPrimitive paymentPrimitive = dataJsonObj.getAsJsonPrimitive("payment");
                            String payment = paymentPrimitive.toString();
                            //处理后台返回的支付字符串的“”和\
                            payment = payment.substring(1);
                            payment = payment.substring(0, payment.length() - 1);
                            payment = payment.replace("\\", "");
                            JsonObject paymentJson = new Gson().fromJson(payment, JsonObject.class);
                            try {
                                PayReq request = new PayReq();
                                request.appId = paymentJson.get("appid").getAsString();
                                request.partnerId = paymentJson.get("partnerid").getAsString();
                                request.prepayId = paymentJson.get("prepayid").getAsString();
                                request.nonceStr = paymentJson.get("noncestr").getAsString();
                                request.timeStamp = paymentJson.get("timestamp").getAsString();
                                request.packageValue = paymentJson.get("package").getAsString();
                                request.sign = paymentJson.get("sign").getAsString();
                                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                api.sendReq(request);
                            } catch (Exception e) {
                                showShort("确认订单失败，请稍后重试");
                            }

                        }
                    });
        }
    }


    /**
     * Lets the page close the activity; onBackPressed never finishes it, so this is the page's way
     * out.
     */
    @JavascriptInterface
    public void finishShop() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the initial page only for request code 0 with RESULT_OK; any other result leaves
        // the current page as it is.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                webView.loadUrl(url);
            }
        }

    }

    private String action;

    @Override
    protected void onResume() {
        // Any non-null intent action locks the screen to portrait before resuming.
        if (getIntent().getAction() != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that onCreate passes to restoreState; if restoring yields
        // null there, the initial url is loaded instead.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back is handed to the page's AppWebview.back() and the page
        // decides whether to go back or call finishShop.
        webView.loadUrl("javascript:AppWebview.back()");
    }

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
            // Prefix match, so the index page with any query string or fragment also brings back
            // the "my orders" button.
            if (url.startsWith("https://static.shopmall.example/winner2/html/shop/index.html")) {
                getRightView().setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!WebViewActivity.isOwnPage(url)) { // a page elsewhere opens outside, away from the JS interface
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Returning false here lets this WebView load the page itself, keeping it under the
            // JavaScript interface.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * An order or payment request: the screen, dimmed while it runs, is brought back when it fails.
     */
    private abstract class UndimCallback extends CommonCallback {
        /**
         * Binds the callback to this activity; needs shopActivity already set, which onCreate does
         * before any page can call in.
         */
        UndimCallback() {
            super(shopActivity);
        }

        @Override
        public void onFail(JsonObject responseJsonObj) {
            super.onFail(responseJsonObj);
            // Runs after CommonCallback's own failure handling, so the screen returns to full
            // alpha whatever that handling does.
            ScreenUtils.backgroundAlpha(shopActivity, 1f);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            ScreenUtils.backgroundAlpha(shopActivity, 1f);
        }
    }
}
